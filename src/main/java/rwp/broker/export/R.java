package rwp.broker.export;

public final class R {
    private R() {}

    public static final class string {
        public static final int border_name = 2131689557;

        private string() {
        }
    }
}
