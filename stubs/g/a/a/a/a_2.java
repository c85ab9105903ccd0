// Stand-in for Calligraphy's CalligraphyConfig (uk.co.chrisjenx.calligraphy), under the shrunk name
// the code calls: the default font path and the layout attribute that names a view's own font.
package g.a.a.a;

public class a_2 {

    private static a_2 instance = new a_2(new a_3());

    final String fontPath;
    final int attrId;

    private a_2(a_3 builder) {
        fontPath = builder.fontPath;
        attrId = builder.attrId;
    }

    /** initDefault(config) */
    public static void a(a_2 config) {
        instance = config;
    }

    static a_2 get() {
        return instance;
    }

    /** CalligraphyConfig.Builder */
    public static class a_3 {
        private String fontPath;
        private int attrId;

        /** setDefaultFontPath */
        public a_3 a(String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        /** setFontAttrId */
        public a_3 a(int attrId) {
            this.attrId = attrId;
            return this;
        }

        /** build */
        public a_2 a() {
            return new a_2(this);
        }
    }
}
