/*
 * Adapts a VideoChatUserInfo to the messaging and follow contracts by reading and writing through
 * to the wrapped object. Follow changes made here are therefore seen by anything else holding the
 * same user info. Follow state lives in the user's attributes, which may be absent.
 */
package livestream.notifications;

import kotlin.jvm.internal.Intrinsics;

import contract.Followable;
import contract.MessageTarget;

import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfoAttributes;

public final class FollowableViewer implements MessageTarget, Followable {
   public final VideoChatUserInfo userInfo;

   public FollowableViewer(VideoChatUserInfo mUserInfo) {
      super();
      Intrinsics.checkNotNullParameter(mUserInfo, "mUserInfo");
      this.userInfo = mUserInfo;
   }

   @Override
   public String getUsername() {
      return this.userInfo.getUsername();
   }

   @Override
   public String getUserId() {
      return this.userInfo.getUserId();
   }

   /**
    * Follower counts aren't kept by this wrapper: the change passed in is ignored, and
    * getFollowersCount reports 0.
    */
   @Override
   public void setFollowersCount(int indexChange) {
   }

   @Override
   public boolean isFollowing() {
      VideoChatUserInfoAttributes attributes = this.userInfo.getAttributes();
      // With no attributes, the user counts as not followed.
      return attributes != null ? attributes.isFollowing() : false;
   }

   @Override
   public void setFollowing(boolean value) {
      // With no attributes yet, a new object is built that holds value in the second slot and
      // false or null in every other slot. Otherwise only the existing follow flag changes.
      if (this.userInfo.getAttributes() == null) {
         this.userInfo.setAttributes(new VideoChatUserInfoAttributes(false, value, false, false, false, false, null, false, false));
      } else {
         VideoChatUserInfoAttributes attributes = this.userInfo.getAttributes();
         Intrinsics.checkNotNull(attributes);
         attributes.setFollowing(value);
      }

   }

   @Override
   public int getFollowersCount() {
      return 0;
   }
}
