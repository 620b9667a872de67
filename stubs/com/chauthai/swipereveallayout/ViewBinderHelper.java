package com.chauthai.swipereveallayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the swipe-reveal-layout library's ViewBinderHelper: remembers, per row id, the
 * SwipeRevealLayout bound to it and whether the row is open, so recycled list rows keep their
 * state. With openOnlyOne, opening a row closes the others. Locked ids never open.
 */
public class ViewBinderHelper {

    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Map<String, Boolean> openIds = new HashMap<>();
    private final Set<String> lockedIds = new HashSet<>();
    private boolean openOnlyOne;

    private final SwipeRevealLayout.SwipeListener stateListener = new SwipeRevealLayout.SwipeListener() {
        @Override
        public void onOpened(SwipeRevealLayout view) {
            opened(view.boundId);
        }

        @Override
        public void onClosed(SwipeRevealLayout view) {
            openIds.put(view.boundId, false);
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    };

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /** Locks the rows: they can no longer be opened, by swipe or openLayout. */
    public void lockSwipe(String... ids) {
        lockedIds.addAll(Arrays.asList(ids));
        for (String id : ids) {
            SwipeRevealLayout layout = layouts.get(id);
            if (layout != null) {
                layout.setLockDrag(true);
            }
        }
    }

    /** Opens the row (animated if bound); a row bound later opens then. */
    public void openLayout(String id) {
        if (lockedIds.contains(id)) {
            return;
        }
        opened(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.open(true);
        }
    }

    /** Closes the row (animated if bound). */
    public void closeLayout(String id) {
        openIds.put(id, false);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }

    /** Binds layout to the row id, giving it the row's lock and open state without telling its listener. */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.boundId = id;
        layout.helperListener = stateListener;
        boolean locked = lockedIds.contains(id);
        layout.setLockDrag(locked);
        layout.moveTo(!locked && Boolean.TRUE.equals(openIds.get(id)), false, false);
    }

    private void opened(String id) {
        openIds.put(id, true);
        if (openOnlyOne) {
            for (Map.Entry<String, Boolean> entry : openIds.entrySet()) {
                if (!entry.getKey().equals(id) && entry.getValue()) {
                    entry.setValue(false);
                    SwipeRevealLayout layout = layouts.get(entry.getKey());
                    if (layout != null) {
                        layout.close(true);
                    }
                }
            }
        }
    }
}
