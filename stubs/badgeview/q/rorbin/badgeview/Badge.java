// Stand-in for the badge library's badge interface (q.rorbin.badgeview.Badge, not served; the library's
// R class is in src/main/java already).
package q.rorbin.badgeview;

public interface Badge {

    /**
     * A positive number shows that number, -1 shows a dot without a number, 0 hides the badge.
     */
    Badge setBadgeNumber(int badgeNumber);
}
