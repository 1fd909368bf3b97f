package net.obnelia

/**
 * Something that stands for an IP address.
 */
interface IpSource
