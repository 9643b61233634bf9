/*
 * Extends an Android view saved state so that it also carries Bundles stored under string keys.
 * writeToParcel writes the parent state, the entry count, the keys and then the Bundles. The
 * private Parcel constructor, reached through CREATOR, reads them back in that same order, so the
 * two methods must change together.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

public class ExtendableSavedState extends androidx.customview.view.AbsSavedState {




	public final SimpleArrayMap<String, Bundle> states;

	
	public ExtendableSavedState(Parcelable superState) {
		super(superState);


		this.states = new SimpleArrayMap<String, Bundle>();
	}

	@Override
	public String toString() {
		return "ExtendableSavedState{"
				+ Integer.toHexString(System.identityHashCode(this))
				+ " states=" + this.states + "}";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// The count is written before the arrays so the reading constructor can size its arrays
		// before reading them; an empty map writes 0 and two empty arrays.
		final int n = this.states.size();
		dest.writeInt(n);
		final String[] keys = new String[n];
		final Bundle[] bundles = new Bundle[n];

		for ( int i = 0; i < n; i++ ) {
			keys[i] = this.states.keyAt(i);
			bundles[i] = this.states.valueAt(i);
		}

		dest.writeStringArray(keys);
		dest.writeTypedArray(bundles, 0);
	}


	public static final Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
		@Override
		public ExtendableSavedState createFromParcel(Parcel source) {
			return new ExtendableSavedState(source, null);
		}

		@Override
		public ExtendableSavedState createFromParcel(Parcel source,
													 ClassLoader loader) {
			return new ExtendableSavedState(source, loader);
		}

		@Override
		public ExtendableSavedState[] newArray(int size) {
			return new ExtendableSavedState[size];
		}
	};

	@SuppressWarnings("deprecation")
	private ExtendableSavedState(Parcel in, ClassLoader loader) {
		super(in, loader);

		// Reads in the order writeToParcel wrote: the count, then the keys, then the Bundles, with
		// the count sizing both arrays.
		final int n = in.readInt();

		final String[] keys = new String[n];
		in.readStringArray(keys);

		final Bundle[] bundles = new Bundle[n];
		in.readTypedArray(bundles, Bundle.CREATOR);

		this.states = new SimpleArrayMap<String, Bundle>(n);

		for ( int i = 0; i < n; i++ ) {
			this.states.put(keys[i], bundles[i]);
		}
	}
}
