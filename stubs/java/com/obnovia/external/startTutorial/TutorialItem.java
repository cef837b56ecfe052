// Replacement for the vendored tutorial's page (za.co.riggaroo:materialhelptutorial is not served):
// title, subtitle, background colour and the two images of one page.
package com.obnovia.external.startTutorial;

import android.os.Parcel;
import android.os.Parcelable;

public class TutorialItem implements Parcelable {

    final int titleText, subTitleText, backgroundColor, foregroundImageRes, backgroundImageRes;

    public TutorialItem(int titleText, int subTitleText, int backgroundColor, int foregroundImageRes, int backgroundImageRes) {
        this.titleText = titleText;
        this.subTitleText = subTitleText;
        this.backgroundColor = backgroundColor;
        this.foregroundImageRes = foregroundImageRes;
        this.backgroundImageRes = backgroundImageRes;
    }

    public int getTitleText() {
        return titleText;
    }

    public int getSubTitleText() {
        return subTitleText;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundImageRes() {
        return foregroundImageRes;
    }

    public int getBackgroundImageRes() {
        return backgroundImageRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(titleText);
        out.writeInt(subTitleText);
        out.writeInt(backgroundColor);
        out.writeInt(foregroundImageRes);
        out.writeInt(backgroundImageRes);
    }

    public static final Creator<TutorialItem> CREATOR = new Creator<TutorialItem>() {
        @Override
        public TutorialItem createFromParcel(Parcel in) {
            return new TutorialItem(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public TutorialItem[] newArray(int size) {
            return new TutorialItem[size];
        }
    };
}
