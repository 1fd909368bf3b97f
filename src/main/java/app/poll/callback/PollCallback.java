package app.poll.callback;

import com.fensaren.data.delivery.common.service.PollService;

/**
 * 轮询回调接口
 */
public interface PollCallback {
  
  /**
   * 处理轮询数据
   * @param poll PollService 数据
   */
  void handlePoll(PollService poll);
}
