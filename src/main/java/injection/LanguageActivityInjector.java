package injection;

import com.fensaren.phone_manage.language.activity.LanguageActivity;

/**
 * Cast target for the activity component; Hilt_LanguageActivity.inject calls this with the
 * activity.
 */
public interface LanguageActivityInjector {
    void injectLanguageActivity(LanguageActivity languageActivity);
}
