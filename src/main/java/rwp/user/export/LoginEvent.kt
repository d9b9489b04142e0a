// 登录成功，UserService.onLogin 发出

package rwp.user.export

class LoginEvent
