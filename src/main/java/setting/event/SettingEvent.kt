package setting.event

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.fensaren.project_common.cache.AppCache

object SettingEvent {

    // 소리 설정 상태
    val notificationSoundState = mutableStateOf(false)

    // 소리 설정 토글
    suspend fun toggleNotificationSound(context: Context) {
        // 현재 상태 가져오기
        val isNotificationSoundEnabled = AppCache.getBool(context, "notification_sound", true)

        // 상태 변경
        notificationSoundState.value = !isNotificationSoundEnabled

        // 상태를 저장
        AppCache.saveBool(context, "notification_sound", notificationSoundState.value)
    }

    /**
     * Copies the stored value into the UI state. Until this runs, the state reads false, even
     * though a missing stored value counts as enabled.
     */
    suspend fun updateNotificationSound(context: Context) {
        // 소리 설정 상태값 가져오기
        val isNotificationSoundEnabled = AppCache.getBool(context, "notification_sound", true)

        // UI 상태값 갱신
        notificationSoundState.value = isNotificationSoundEnabled
    }

}
