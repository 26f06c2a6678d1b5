// Stand-in for the kd.bos platform: database route (the in-memory store has one database).
package kd.bos.db;

public class DBRoute {

    public DBRoute(String routeKey) {
    }
}
