package net.brasaro.carhire.entity;

/** The place type that the legacy rest.pojo.deleted.Place could be built from; nothing uses it. */
public class Place {
}
