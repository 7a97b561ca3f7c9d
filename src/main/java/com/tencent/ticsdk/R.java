package com.tencent.ticsdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int vod_control_close = 2131231169;
        public static final int vod_control_pause = 2131231170;
        public static final int vod_control_play = 2131231171;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_vod_close = 2131296745;
        public static final int btn_vod_play_and_pause = 2131296746;
        public static final int seek_bar_vod_progress = 2131298649;

        private id() {
        }

    }

    public static final class layout {
        public static final int edu_vod_control = 2131493002;

        private layout() {
        }

    }

    public static final class string {
        public static final int app_name = 2131755072;

        private string() {
        }
    }
}
