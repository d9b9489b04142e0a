package rwp.tradeplan.export;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689537;

        private string() {
        }
    }
}
