/*
 * Describes one route by path, method, handler, middleware, route group, access level and summary,
 * plus a hop count and last-used time. Setters only assign values. Every field except lastUsed is
 * public and can also be written directly.
 */
package app.records;

public class RouteRecord {
    public String path;
    /**
     * A long with no range check, starting at 0 until setHopCount runs.
     */
    public long hopCount;
    public String handler;
    public String method;
    public String accessLevel;
    public String summary;
    long lastUsed;
    public String routeGroup;
    public String middleware;

    public void setPath(String path) {
        this.path = path;
    }

    public void setMiddleware(String middleware) {
        this.middleware = middleware;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public void setRouteGroup(String routeGroup) {
        this.routeGroup = routeGroup;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setHopCount(long hopCount) {
        this.hopCount = hopCount;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setMethod(String method) {
        this.method = method;
    }

}
