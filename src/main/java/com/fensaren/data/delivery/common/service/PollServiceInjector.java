package com.fensaren.data.delivery.common.service;

/**
 * Cast target for the service component; Hilt_PollService.inject calls this with the service.
 */
public interface PollServiceInjector {
    void injectPollService(PollService service);
}
