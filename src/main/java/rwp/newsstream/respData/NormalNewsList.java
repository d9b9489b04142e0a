package rwp.newsstream.respData;

/**
 * 资讯数据列表
 */
public class NormalNewsList {
}
