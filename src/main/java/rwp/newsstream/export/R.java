package rwp.newsstream.export;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int news_name = 2131689793;

    private string() {
    }
  }
}
