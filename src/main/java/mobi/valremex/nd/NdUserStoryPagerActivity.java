/*
 * Hosts the story pager fragment for one user, opened either at a list position or at a given
 * story. Both static starters put the userId into the intent, along with either a position or a
 * storyId. readIntentExtras copies these into fields. onResume adds the fragment only while the
 * container is empty, so resuming or recreating the activity keeps the existing pager.
 */
package mobi.valremex.nd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mobi.valremex.R;

public class NdUserStoryPagerActivity extends CoreFragmentActivity {

    public static void startWithPosition(Context context, String userId, int position) {

        Intent intent = new Intent(context, NdUserStoryPagerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("userId", userId);
        context.startActivity(intent);

    }

    public static void startWithStory(Context context, String userId, String storyId) {

        Intent intent = new Intent(context, NdUserStoryPagerActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("storyId", storyId);
        context.startActivity(intent);

    }

    public int position;

    public String userId;

    public String storyId;

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Defaults to 0 when the activity was started with startWithStory.
        position = intent.getIntExtra("position", 0);
        userId = intent.getStringExtra("userId");
        storyId = intent.getStringExtra("storyId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nd_user_story_pager_activity);
        setTitle(getResources().getString(R.string.stories));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The container check stops each resume from replacing the pager that is already showing.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            // A non-empty storyId takes precedence over position; a null or empty storyId falls
            // back to the position starter.
            if (storyId != null && !storyId.equals("")) {
                NdUserStoryPagerFragment fragment = NdUserStoryPagerFragment.newInstanceForStory(userId, storyId);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
            } else {
                NdUserStoryPagerFragment fragment = NdUserStoryPagerFragment.newInstanceAtPosition(userId, position);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
            }
        }
    }

}
