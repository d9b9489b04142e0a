// 新的 app 配置已保存

package rwp.user.export

class ShowHbEvent
