/*
 * Abstract base that holds the rich-media view and the context for every controller; each subclass
 * must implement stopAllListeners. The nested Parcelable types carry values across a Parcel.
 * Dimensions writes and reads x, y, width and height in the same order, while Properties and
 * PlayerProperties write and read nothing.
 */
package com.elritia.fm.mriad.controller;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.elritia.fm.mriad.view.FmRMWebView;

/**
 * Base of the controllers that the rich-media view exposes to JavaScript.
 */
public abstract class FmController {
	protected FmRMWebView view;
	protected Context context;

	public FmController ( FmRMWebView view, Context context ) {
		this.view = view;
		this.context = context;
	}

	/**
	 * Stops all listeners and restores anything that needs restoring.
	 */
	public abstract void stopAllListeners ();

	public static class Dimensions implements Parcelable {
		/**
		 * Parcel readers look up this CREATOR field by name; here it is a DimensionsCreator.
		 */
		public static final Parcelable.Creator CREATOR = new DimensionsCreator();
		public int x, y, width, height;

		/**
		 * Fields must be read in the order writeToParcel writes them; changing one side alone
		 * would garble the values.
		 */
		protected Dimensions ( Parcel in ) {
			x = in.readInt();
			y = in.readInt();
			width = in.readInt();
			height = in.readInt();
		}

		@Override
		public int describeContents () {
			// Returns 0 because the object holds no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel ( Parcel out, int flags ) {
			out.writeInt( x );
			out.writeInt( y );
			out.writeInt( width );
			out.writeInt( height );
		}
	}

	public static class Properties implements Parcelable {
		public static final Parcelable.Creator CREATOR = new PropertiesCreator();

		/**
		 * Reads nothing, matching the empty writeToParcel, so the parcel's read position stays
		 * aligned.
		 */
		protected Properties ( Parcel in ) {
		}

		@Override
		public int describeContents () {
			return 0;
		}

		@Override
		public void writeToParcel ( Parcel out, int flags ) {
		}
	}

	public static class PlayerProperties implements Parcelable {
		public static final Parcelable.Creator CREATOR = new PlayerPropertiesCreator();

		/**
		 * Reads nothing, matching the empty writeToParcel, so the parcel's read position stays
		 * aligned.
		 */
		protected PlayerProperties ( Parcel in ) {
		}

		@Override
		public int describeContents () {
			return 0;
		}

		@Override
		public void writeToParcel ( Parcel out, int flags ) {
		}
	}
}
