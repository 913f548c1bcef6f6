public final class MenuScreen {
    public static final void onMenuSelect(int i) {}
    public static final void onMenuBack(int i) {}
    public static final void onMenuKey(int i) {}
    public static final void onMenuTick(int i) {}
    public static final void onMenuAction(int i) {}
}
