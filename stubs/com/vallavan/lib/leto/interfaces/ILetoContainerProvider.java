// Stand-in for the Leto container's provider interface: a screen that holds a container.
package com.vallavan.lib.leto.interfaces;

public interface ILetoContainerProvider {
    ILetoContainer getLetoContainer();
}
