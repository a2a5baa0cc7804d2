/*
 * Rebuilds FmController.Properties objects from a Parcel and allocates typed arrays of them, as
 * Android's Parcelable.Creator contract requires.
 */
package com.elritia.fm.mriad.controller;

import android.os.Parcel;
import android.os.Parcelable;

final class PropertiesCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel ( Parcel parcel )
	{
		return new FmController.Properties( parcel );
	}

	@Override
	public final Object[] newArray ( int i )
	{
		return new FmController.Properties[i];
	}

}
