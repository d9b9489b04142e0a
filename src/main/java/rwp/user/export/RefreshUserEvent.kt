// 当前用户信息已更新并保存

package rwp.user.export

class RefreshUserEvent
