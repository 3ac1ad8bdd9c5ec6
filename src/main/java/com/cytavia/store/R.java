package com.cytavia.store;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_stat_download = 2131165277;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131492864;

        public static int ic_launcher_background = 2131492865;

        public static int ic_launcher_foreground = 2131492866;

        public static int ic_launcher_monochrome = 2131492867;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131558428;

        public static int store_download_channel_desc = 2131558510;

        public static int store_download_channel_name = 2131558511;

        public static int store_download_complete_manual = 2131558512;

        public static int store_download_percent = 2131558513;

        public static int store_downloading = 2131558514;

        public static int store_installing = 2131558515;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_CytaViaStore = 2131624207;
    }

    public static final class xml {

        private xml() {
        }

        public static int file_paths = 2131755008;

        public static int network_security_config = 2131755009;
    }
}
