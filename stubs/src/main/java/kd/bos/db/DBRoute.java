/* Stand-in for the host platform: the database a statement goes to; this stand-in has one, whatever the route key. */
package kd.bos.db;

public class DBRoute {
    private DBRoute() {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
