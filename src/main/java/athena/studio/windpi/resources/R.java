package athena.studio.windpi.resources;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher_1 = 0x7f030001;
    }
}
