// 退出登录，UserService.onLogout 发出

package rwp.user.export

class LogoutEvent
