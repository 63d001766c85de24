// Stand-in for the outside SDK class f2.c, which can't be had here: PluginUtil.fixTFReq gets its
// instance from h() and sets its int field b by reflection.
package f2;

public class c {
    private static final c sInstance = new c();

    public int b;

    public static c h() {
        return sInstance;
    }
}
