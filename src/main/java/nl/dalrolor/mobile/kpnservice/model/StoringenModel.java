/*
 * Parcelable record of one storingen entry, so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR is
 * the hook Android uses to rebuild instances, and arrays of them, from a Parcel.
 */
package nl.dalrolor.mobile.kpnservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoringenModel implements Parcelable {
	public String title;
	public String city;
	public String category;
	public String description;
	public String startdate;
	public String enddate;
	public String link;
	public String map;
	public boolean finished;
	public double lat;
	public double lng;


	@Override
	public int describeContents() {
		return 0;
	}

	public StoringenModel() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.city);
		dest.writeString(this.category);
		dest.writeString(this.description);
		dest.writeString(this.startdate);
		dest.writeString(this.enddate);
		dest.writeString(this.link);
		dest.writeString(this.map);
		// finished travels as one byte, 1 or 0, and the reader treats any non-zero byte as true.
		dest.writeByte(finished ? (byte) 1 : (byte) 0);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. Adding a field means
	 * changing both methods at the same position, or every later field is read shifted.
	 */
	public StoringenModel(Parcel in) {
		this.title = in.readString();
		this.city = in.readString();
		this.category = in.readString();
		this.description = in.readString();
		this.startdate = in.readString();
		this.enddate = in.readString();
		this.link = in.readString();
		this.map = in.readString();
		this.finished = in.readByte() != 0;
		this.lat = in.readDouble();
		this.lng = in.readDouble();
	}

	public static final Parcelable.Creator<StoringenModel> CREATOR = new Parcelable.Creator<StoringenModel>() {
		public StoringenModel createFromParcel(Parcel source) {
			return new StoringenModel(source);
		}

		public StoringenModel[] newArray(int size) {
			return new StoringenModel[size];
		}
	};
}
