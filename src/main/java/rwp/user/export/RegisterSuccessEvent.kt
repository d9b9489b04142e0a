// 注册（或绑定手机号）成功并已登录

package rwp.user.export

class RegisterSuccessEvent
