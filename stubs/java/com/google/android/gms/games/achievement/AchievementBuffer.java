/*
 * Stand-in for Google Play Games (not served by any registry here): the ids of loaded achievements.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AchievementBuffer {

    private final List<String> achievementIds;

    public AchievementBuffer(Collection<String> achievementIds) {
        this.achievementIds = new ArrayList<String>(achievementIds);
    }

    public int getCount() {
        return achievementIds.size();
    }
}
