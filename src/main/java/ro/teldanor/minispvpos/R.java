package ro.teldanor.minispvpos;

/* Resource IDs in aapt's 0x7f-prefixed format. */
public final class R {
    private R() { }

    public static final class string {
        private string() { }

        public static int app_name = 0x7f0e001c;
    }

    public static final class drawable {
        private drawable() { }

        public static int ic_launcher_legacy = 0x7f0700a5;
    }

    public static final class xml {
        private xml() { }

        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
    }

    public static final class style {
        private style() { }

        public static int Theme_MinispvPos = 0x7f0f0277;
    }
}
