package jp.wasabeef.takt;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int takt_fps = 2131296624;
    }

    public static final class layout {
        private layout() {
        }

        public static final int stage = 2131492977;
    }
}
