// 网页选了币种，主页面切回交易页并刷新

package rwp.user.export

class ResetEvent
