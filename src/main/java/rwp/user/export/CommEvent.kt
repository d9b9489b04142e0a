// 网页要去社区，主页面切到资讯页

package rwp.user.export

class CommEvent
