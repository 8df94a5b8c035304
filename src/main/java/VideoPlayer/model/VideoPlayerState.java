/*
 * Holds one player's saveable state: state code, position, image, video and subtitle URLs, id, ad
 * progress, full-screen flag and player type. It is Parcelable, and the Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them. reset clears the per-video fields
 * when a new id is loaded.
 */
package VideoPlayer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import nat.geo.svod.util.generic.ResourceUtils;

public class VideoPlayerState implements Parcelable, VideoPlayerConstants.PlayerState {

    /**
     * New instances start with adPlayed true; only reset sets it false.
     */
    public boolean adPlayed = true;
    public boolean isFullScreen;
    public int state;
    public int position;
    public String imageUrl;
    public String videoUrl;
    public String subtitleUrl;
    public String mpxId;
    public int adPosition;
    public int uniqueId;
    public int playerType;

    public VideoPlayerState(int playerType) {
        uniqueId = ResourceUtils.generateViewId();
        this.playerType = playerType;
    }

    private VideoPlayerState(Parcel in) {
        state = in.readInt();
        position = in.readInt();
        imageUrl = in.readString();
        videoUrl = in.readString();
        subtitleUrl = in.readString();
        mpxId = in.readString();
        isFullScreen = in.readInt() == 1;
        // Booleans travel as ints, with 1 meaning true. Any added field must be read here and
        // written in writeToParcel at the same position.
        adPlayed = in.readInt() == 1;
        adPosition = in.readInt();
        uniqueId = in.readInt();
        playerType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keeps state, isFullScreen, uniqueId and playerType and clears the rest.
     */
    public void reset(String mpxID, String imageUrl) {
        adPlayed = false;
        adPosition = 0;
        videoUrl = null;
        subtitleUrl = null;
        position = 0;
        this.imageUrl = imageUrl;
        this.mpxId = mpxID;
    }

    /**
     * Zeroes position through the two-argument reset, then applies the given value, e.g. 3000
     * leaves position at 3000.
     */
    public void reset(String mpxID, String imageUrl, int position) {
        reset(mpxID, imageUrl);
        this.position = position;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(state);
        out.writeInt(position);
        out.writeString(imageUrl);
        out.writeString(videoUrl);
        out.writeString(subtitleUrl);
        out.writeString(mpxId);
        out.writeInt(isFullScreen ? 1 : 0);
        out.writeInt(adPlayed ? 1 : 0);
        out.writeInt(adPosition);
        out.writeInt(uniqueId);
        out.writeInt(playerType);
    }

    public static final Parcelable.Creator<VideoPlayerState> CREATOR = new Parcelable.Creator<VideoPlayerState>() {
        public VideoPlayerState createFromParcel(Parcel in) {
            return new VideoPlayerState(in);
        }

        public VideoPlayerState[] newArray(int size) {
            return new VideoPlayerState[size];
        }
    };

    @Override
    public String toString() {

        // Only logs the fields; the returned string is Object's default.
        Log.e("player state", "state " + state + " position " + position + " mpxId "
                + mpxId + " isFullScreen " + isFullScreen + " uniqueId " + uniqueId + " videoUrl " + videoUrl);
        return super.toString();
    }
}
