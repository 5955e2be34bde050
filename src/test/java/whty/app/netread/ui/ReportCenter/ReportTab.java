package whty.app.netread.ui.ReportCenter;

import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StandInServer;
import whty.app.netread.R;
import whty.app.netread.TestSupport;
import whty.app.netread.ui.MainActivity;

/** The report tab as a user meets it (signed in, tab 1 tapped, loaded): its rows, chips and pulls. */
final class ReportTab {
    final StandInServer server = TestSupport.server();
    final MainActivity main;
    final View view;
    final ListView list;
    final View refresh;

    private ReportTab(String account) {
        main = TestSupport.signIn(account, "123456");
        TestSupport.tap(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1));
        TestSupport.waitUntil("the report tab", () -> main.findViewById(R.id.refreshLayout) != null);
        view = main.getFragmentManager().findFragmentByTag("ReportCenterFragment").getView();
        list = view.findViewById(R.id.listview);
        refresh = view.findViewById(R.id.refreshLayout);
    }

    static ReportTab open(String account) {
        ReportTab tab = new ReportTab(account);
        TestSupport.waitUntil("the first page and the filters", () -> tab.chips(R.id.source_info).size() == 3
                && (tab.list.getCount() > 0 || tab.view.findViewById(R.id.tv_empty).isShown()));
        tab.settle();
        return tab;
    }

    /** Lets the screen settle (layout, animations). */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The row titles as the list's rows show them. */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** The row on screen that shows the given title. */
    View row(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row on screen shows " + title);
    }

    void scrollTo(int position) {
        list.setSelection(position);
        settle();
    }

    void waitForRows(int n) {
        TestSupport.waitUntil(n + " rows", () -> list.getCount() == n);
        settle();
    }

    /** Whether a view with this text is on screen in v. */
    static boolean showsText(View v, String text) {
        ArrayList<View> found = new ArrayList<>();
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    /** The chips of a filter section, row by row. */
    List<List<TextView>> chipRows(int sectionId) {
        ViewGroup section = view.findViewById(sectionId);
        List<List<TextView>> rows = new ArrayList<>();
        for (int r = 0; r < section.getChildCount(); r++) {
            ViewGroup line = (ViewGroup) section.getChildAt(r);
            List<TextView> row = new ArrayList<>();
            for (int c = 0; c < line.getChildCount(); c++) {
                row.add(line.getChildAt(c).findViewById(R.id.name));
            }
            rows.add(row);
        }
        return rows;
    }

    List<TextView> chips(int sectionId) {
        return chipRows(sectionId).stream().flatMap(List::stream).collect(toList());
    }

    /** The chip labels of a section; a selected one is marked with a star. */
    String labels(int sectionId) {
        return chips(sectionId).stream()
                .map(c -> c.getText() + (c.getCurrentTextColor() == Color.WHITE ? "*" : "")).collect(joining(" "));
    }

    void tapChip(int sectionId, String label) {
        TestSupport.tap(chips(sectionId).stream().filter(c -> label.contentEquals(c.getText())).findFirst().get());
    }

    /** Taps OK on the filter panel and waits for the request it makes. */
    void ok() {
        int before = reportRequests().size();
        TestSupport.tap(view.findViewById(R.id.ok));
        TestSupport.waitUntil("the filtered page", () -> reportRequests().size() > before);
        settle();
    }

    /** Paths and queries of the report list requests, in order. */
    List<String> reportRequests() {
        return server.requests().stream().filter(r -> r.contains("/reportIndex/"))
                .map(r -> r.substring(r.indexOf("/reportIndex/"))).collect(toList());
    }

    /** The decoded query of the last report list request, by name. */
    Map<String, String> lastQuery() throws Exception {
        List<String> requests = reportRequests();
        String request = requests.get(requests.size() - 1);
        Map<String, String> query = new TreeMap<>();
        for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
            query.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
        }
        return query;
    }

    void pull(int dy) {
        pull(dy, () -> { });
    }

    /** A finger pulling the list by dy pixels (down when positive) in steps, whilePulled, then lifted. */
    void pull(int dy, Runnable whilePulled) {
        long down = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() / 2f;
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f);
        }
        whilePulled.run();
        touch(down, MotionEvent.ACTION_UP, x, y + dy);
        settle();
    }

    private void touch(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        refresh.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
