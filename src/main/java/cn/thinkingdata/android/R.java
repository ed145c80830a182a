package cn.thinkingdata.android;

public final class R {

    public static final class id {
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131362408;
        public static final int thinking_analytics_tag_view_ignored = 2131362407;
        public static final int thinking_analytics_tag_view_value = 2131362410;
        public static final int thinking_analytics_tag_view_properties = 2131362409;
        public static final int thinking_analytics_tag_view_id = 2131362406;
        public static final int thinking_analytics_tag_view_fragment_name = 2131362405;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886168;

        private string() {
        }
    }

    private R() {
    }
}
