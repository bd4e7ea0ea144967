// Stand-in for the Egret runtime's player interface: only the external interface type that the apps use.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
