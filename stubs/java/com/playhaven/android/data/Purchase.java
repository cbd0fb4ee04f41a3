// Stand-in for the PlayHaven SDK: an item bought through a placement, and its outcome.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable {
	public enum Result {
		Bought, Cancelled, Error
	}

	private final String sku;
	private final String title;
	private String price, store, payload, orderId;
	private int quantity;
	private Result result;

	public Purchase(String sku, String title) {
		this.sku = sku;
		this.title = title;
	}

	public String getSKU() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public Result getResult() {
		return result;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only sku and title are written, unlike the SDK; read back through CREATOR, a purchase loses
	 * price, store, payload, order id, quantity and result.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(sku);
		out.writeString(title);
	}

	public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
		public Purchase createFromParcel(Parcel in) {
			return new Purchase(in.readString(), in.readString());
		}

		public Purchase[] newArray(int size) {
			return new Purchase[size];
		}
	};
}
