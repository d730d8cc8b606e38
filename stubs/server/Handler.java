/* Stands in for the app's own server (which cannot be had here): one action or path of the
   replacement server, answering from the shared in-memory ServerState. */
package server;

@FunctionalInterface
public interface Handler {
    Reply handle(Request request, ServerState state) throws Exception;
}
