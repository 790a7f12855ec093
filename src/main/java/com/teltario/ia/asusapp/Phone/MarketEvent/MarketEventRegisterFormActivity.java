/*
 * Builds a registration form at runtime from a JSON array passed in the launching Intent, lets the
 * user fill it in, and posts it to the server. onCreate parses the definition, and addFormViews
 * inflates one row per item in order and then appends a submit row, so container child i matches
 * formItems entry i and field loops stop at getChildCount()-1. Each row keeps its field name as
 * its plain view tag and its required flag under R.id.title; image rows also keep the uploaded URL
 * under R.id.thumbnail, and validateFields and buildParams read these tags. Network calls run on
 * plain threads that show the shared progressDialog and post their results back with
 * runOnUiThread. Address rows chain city, district and road lookups, while image rows send camera
 * or gallery results back through selectedIndex.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fileutil.FilePathResolver;
import com.teltario.api.ApiClient;
import com.teltario.api.request.AddressDataRequest;
import com.teltario.api.request.RoadListRequest;
import com.teltario.api.request.SubmitFormRequest;
import com.teltario.api.request.UploadImageRequest;
import core.base.app.LocalizedText;
import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.PermissionUtil;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.IntentHelper;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketEventRegisterFormActivity  extends BaseActivity2 {
	private final String tag = "MarketEventRegisterFormActivity";
	/**
	 * formItems is the form definition parsed from the "form" extra, and each entry is read by its
	 * index. addressData is filled on a worker thread with one object per city, whose single key
	 * is the city name and whose value is that city's district array.
	 */
	private JSONArray formItems, addressData;
	private LinearLayout formContainer;
	private ImageLoader imageLoader;
	/**
	 * photoPath holds the file that the camera app is asked to write to, so that
	 * handleCameraResult can decode that same file once the capture returns.
	 */
	private String activityId, photoPath;
	private AlertDialog imageChooserDialog;
	/**
	 * These lists are filled on worker threads and then handed to the spinner adapters. Every
	 * address row is given the same list objects, and the city listener clears districts and
	 * refills it in place.
	 */
	private final List<String> cities = new ArrayList<>(), districts = new ArrayList<>();
	/**
	 * roads is replaced as a whole by each road lookup, either in initAddressData or in the
	 * district listener, rather than being changed in place.
	 */
	private List<String> roads = new ArrayList<>();
	/**
	 * selectedIndex stays -1 until an image row's add button is tapped. uploadBitmap looks the row
	 * up by this value when the response arrives, so it must still point at the row that started
	 * the upload.
	 */
	private int selectedIndex = -1;
	private MyDatePicker datePicker;

	/**
	 * The constant names must match the "input_type" strings exactly, because valueOf is
	 * case-sensitive. Any other string throws IllegalArgumentException, which onCreate catches
	 * before leaving the screen.
	 */
	private enum InputType{text, date, address, image_url, checkbox};

	/**
	 * Inflates a text row and sets it up from entry index. The special names "cusid" and "ip" are
	 * filled in after any "value" prefill, so for those two names the live value replaces the
	 * prefill.
	 */
	private View createTextLayout (int index) throws JSONException {
		LogTool.trace(tag, "generate_text_layout", InAndOut.In);
		View textLayout = LayoutInflater.from(activity).inflate(
				R.layout.marketeventregisterform_text, null);
		TextView title = (TextView) textLayout.findViewById(R.id.title);
		TextView subtitle = (TextView) textLayout.findViewById(R.id.subtitle);
		EditText input = (EditText) textLayout.findViewById(R.id.input);


		title.setText(formItems.getJSONObject(index).getString("title"));

		// An empty "value" leaves the EditText blank. A missing key throws JSONException, which
		// reaches the caller.
		if (formItems.getJSONObject(index).getString("value").length() != 0)
			input.setText(formItems.getJSONObject(index).getString("value"));

		// A disabled field cannot be edited, but validateFields and buildParams still treat it
		// like any other text row.
		if (formItems.getJSONObject(index).getInt("disabled") == 1)
			input.setEnabled(false);

		if (formItems.getJSONObject(index).getString("description").length() == 0) {
			subtitle.setVisibility(View.GONE);
		} else {

			// The description is formatted into styled text, and the link movement method makes
			// any links in it clickable.
			subtitle.setText(LocalizedText.format(formItems.getJSONObject(index).getString("description")));
			subtitle.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (formItems.getJSONObject(index).getString("name").equals("cusid"))
			input.setText(LoginManager.getInstance().getCustomerId());

		if (formItems.getJSONObject(index).getString("name").equals("ip"))
			input.setText(getMobileIP());

		// Hidden fields stay in the container, so they are still validated when required, and sent
		// when required or filled in.
		if (formItems.getJSONObject(index).getInt("hidden") == 1)
			textLayout.setVisibility(View.GONE);

		// The plain tag becomes the parameter key in buildParams. The required flag (1 or anything
		// else) is kept under R.id.title, which is only used here as a key.
		textLayout.setTag(formItems.getJSONObject(index).getString("name"));
		textLayout.setTag(R.id.title, formItems.getJSONObject(index).getInt("required"));

		LogTool.traceEnd(tag, "generate_text_layout");
		return textLayout;
	}

	/**
	 * Compresses the bitmap to JPEG at quality 30 and Base64-encodes it on a worker thread, then
	 * uploads it. On status 0 the returned URL is attached to the row at selectedIndex. The bitmap
	 * is recycled right after compression, so callers must not use it again.
	 */
	private void uploadBitmap(final Bitmap bitmap) {
		LogTool.trace("MarketEventRegisterFormActivity", "handleFile", InAndOut.In);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);

				byte[] imageBytes = bos.toByteArray();
				bitmap.recycle();

				try {
					final JSONObject responseJSON = ApiClient
							.requestJSONObject(new UploadImageRequest(Base64.encodeToString(imageBytes, Base64.DEFAULT)));
					progressDialog.dismiss();
					// A status of 0 means "data" holds the uploaded image URL. Any other status
					// means "data" holds a message to show the user.
					if (responseJSON.getInt("status") == 0) {
						if (!isFinishing()) {
							final String url = responseJSON.getString("data");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Views are reached through formContainer on the UI thread,
									// because the upload thread must not touch them.
									final ImageView thumbnail = (ImageView) formContainer.getChildAt(selectedIndex).findViewById(R.id.thumbnail);
									thumbnail.setVisibility(View.VISIBLE);
									final ProgressBar pb = (ProgressBar) formContainer.getChildAt(selectedIndex).findViewById(R.id.pb);

									thumbnail.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											LaunchBrowser.loadFromURL(activity, url);
										}

									});

									imageLoader.load(url, thumbnail, pb, 8);
									// The thumbnail was found by R.id.thumbnail, so its id is that
									// same key. Storing the URL there is what validateFields and
									// buildParams later read as "uploaded".
									formContainer.getChildAt(selectedIndex).setTag(thumbnail.getId(), url);

									final ImageButton add = (ImageButton) formContainer.getChildAt(selectedIndex).findViewById(R.id.add);
									final ImageButton del = (ImageButton) formContainer.getChildAt(selectedIndex).findViewById(R.id.del);
									final TextView subtitle = (TextView) formContainer.getChildAt(selectedIndex).findViewById(R.id.subtitle);
									add.setVisibility(View.GONE);
									subtitle.setVisibility(View.GONE);
									del.setVisibility(View.VISIBLE);
									final View row = formContainer.getChildAt(selectedIndex);

									// Deleting hides the thumbnail and clears the stored URL. The
									// row then counts as empty again, so a required image fails
									// validation until a new upload succeeds.
									del.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											LogTool.trace("MarketEventRegisterFormActivity", "handleFile><del.setOnClickListener", InAndOut.In);
											thumbnail.setVisibility(View.GONE);
											add.setVisibility(View.VISIBLE);
											del.setVisibility(View.GONE);
											subtitle.setVisibility(View.VISIBLE);
											row.setTag(R.id.thumbnail, null);
											LogTool.trace("MarketEventRegisterFormActivity", "handleFile><del.setOnClickListener", InAndOut.Out);
										}
									});
								}
							});

						}
					} else {
						if (!isFinishing()) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										DialogUtil.showMessage(activity,
												responseJSON.getString("data"));
									} catch (JSONException e) {
										e.printStackTrace();
										LogTool.logException(tag, "handleFile", e, 0);
									}
								}
							});

						}
					}
				} catch (Exception e) {
					progressDialog.dismiss();
					e.printStackTrace();
					LogTool.logException(tag, "handleFile", e, 1);
				}
			}
		}).start();

		// The dialog is shown on the UI thread once the worker has been started. Every path in the
		// worker dismisses it.
		progressDialog.show();
		LogTool.trace("MarketEventRegisterFormActivity", "handleFile", InAndOut.Out);
	}

	/**
	 * When a city is picked, its position indexes addressData directly. This works because cities
	 * was built from addressData in the same order, and the district spinner then gets a fresh
	 * adapter over the refilled districts list.
	 */
	private void initCitySpinnerListener(final Spinner city,
			final Spinner district) {
		LogTool.trace(tag, "initCitySpinnerListener", InAndOut.In);
		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try {
					JSONObject item = addressData.getJSONObject(arg2);
					// Each city object is expected to have exactly one key, the city name, so the
					// first key is taken as that name.
					String key = item.keys().next();
					JSONArray temp = item.getJSONArray(key);

					districts.clear();
					for (int i = 0; i < temp.length(); i++) {
						districts.add(temp.getString(i));
					}

					setSpinnerAdapter(district, districts);
				} catch (JSONException e) {
					e.printStackTrace();
					LogTool.logError(tag, "initCitySpinnerListener", e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		LogTool.trace(tag, "initCitySpinnerListener", InAndOut.Out);
	}

	/**
	 * When a district is picked, the roads for the selected city and district are fetched on a
	 * worker thread and shown in the road spinner. A failed request leaves the previous road
	 * adapter in place.
	 */
	private void initDistrictSpinnerListener(final Spinner city,
			final Spinner district, final Spinner road) {
		LogTool.trace(tag, "initDistrictSpinnerListener", InAndOut.In);
		district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1,
					int arg2, long arg3) {
				// The city name is read on the UI thread before the thread starts, so the request
				// uses the pair that was selected at the moment of the tap.
				final String cityName = (String) city.getItemAtPosition(city
						.getSelectedItemPosition());
				final String districtName = adapter.getItemAtPosition(arg2)
						.toString();

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The cast assumes the road request returns a list of strings.
							roads = (List<String>) ApiClient.requestObject(
									new RoadListRequest(cityName, districtName));
							progressDialog.dismiss();
							if (!isFinishing()) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										setSpinnerAdapter(road, roads);
									}

								});
							}
						} catch (Exception e) {
							progressDialog.dismiss();
							e.printStackTrace();
							LogTool.logError(tag, "initDistrictSpinnerListener", e);
						}
					}

				}).start();

				progressDialog.show();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		LogTool.trace(tag, "initDistrictSpinnerListener", InAndOut.Out);
	}

	/**
	 * Wraps source in a new ArrayAdapter using the app's spinner layout for the closed view and
	 * the platform layout for the drop-down. Any earlier adapter on target is replaced.
	 */
	private void setSpinnerAdapter(Spinner target, List<String> source) {
		LogTool.trace(tag, "setSpinnerAdapter", InAndOut.In);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
				R.layout.spinner_layout, source);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		target.setAdapter(adapter);
		LogTool.trace(tag, "setSpinnerAdapter", InAndOut.Out);
	}

	/**
	 * Inflates a date row. Unlike text rows, it reads no "value" or "disabled" keys, so the date
	 * field always starts empty.
	 */
	private View createDateLayout (int index) throws JSONException {
		LogTool.trace(tag, "generate_date_layout", InAndOut.In);
		View dateLayout = LayoutInflater.from(activity).inflate(
				R.layout.marketeventregisterform_date, null);
		TextView title = (TextView) dateLayout.findViewById(R.id.title);
		TextView subtitle = (TextView) dateLayout.findViewById(R.id.subtitle);
		final TextView input = (TextView) dateLayout.findViewById(R.id.input);


		title.setText(formItems.getJSONObject(index).getString("title"));

		input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new picker is created on each tap and given the input view, and that input's
				// text is what validation and submission read.
				datePicker = new MyDatePicker(activity);
				datePicker.datePicker(input);
			}
		});

		if (formItems.getJSONObject(index).getString("description").length() == 0) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setText(LocalizedText.format(formItems.getJSONObject(index).getString("description")));
			subtitle.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (formItems.getJSONObject(index).getInt("hidden") == 1)
			dateLayout.setVisibility(View.GONE);

		// The date row uses the same two tags as the other rows: the required flag under
		// R.id.title and the field name as the plain tag.
		dateLayout.setTag(R.id.title, formItems.getJSONObject(index).getInt("required"));
		dateLayout.setTag(formItems.getJSONObject(index).getString("name"));
		LogTool.traceEnd(tag, "generate_date_layout");
		return dateLayout;
	}

	/**
	 * Inflates an address row with only its title, description and tags set. Its city, district
	 * and road spinners stay empty until initAddressSpinner fills them.
	 */
	private View createAddressLayout (int index) throws JSONException {
		LogTool.trace(tag, "generate_address_layout", InAndOut.In);
		View addressLayout = LayoutInflater.from(activity).inflate(
				R.layout.marketeventregisterform_address, null);
		TextView title = (TextView) addressLayout.findViewById(R.id.title);
		TextView subtitle = (TextView) addressLayout.findViewById(R.id.subtitle);


		title.setText(formItems.getJSONObject(index).getString("title"));

		if (formItems.getJSONObject(index).getString("description").length() == 0) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setText(LocalizedText.format(formItems.getJSONObject(index).getString("description")));
			subtitle.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (formItems.getJSONObject(index).getInt("hidden") == 1)
			addressLayout.setVisibility(View.GONE);

		addressLayout.setTag(R.id.title, formItems.getJSONObject(index).getInt("required"));
		addressLayout.setTag(formItems.getJSONObject(index).getString("name"));
		LogTool.traceEnd(tag, "generate_address_layout");
		return addressLayout;
	}

	/**
	 * Inflates an image row. index is final because the add button's listener records it in
	 * selectedIndex. That index is also the row's container position, because rows are added in
	 * formItems order.
	 */
	private View createImageUrlLayout (final int index) throws JSONException {
		LogTool.trace(tag, "generate_image_url_layout", InAndOut.In);
		View imageUrlLayout = LayoutInflater.from(activity).inflate(
				R.layout.marketeventregisterform_image_url, null);
		TextView title = (TextView) imageUrlLayout.findViewById(R.id.title);
		TextView subtitle = (TextView) imageUrlLayout.findViewById(R.id.subtitle);
		ImageButton add = (ImageButton) imageUrlLayout.findViewById(R.id.add);


		title.setText(formItems.getJSONObject(index).getString("title"));

		if (formItems.getJSONObject(index).getString("description").length() == 0) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setText(LocalizedText.format(formItems.getJSONObject(index).getString("description")));
			subtitle.setMovementMethod(LinkMovementMethod.getInstance());
		}
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedIndex = index;
				LogTool.log(3, "MarketEventRegisterFormActivity", "callActivityResultIndex>"+selectedIndex);
				// The chooser dialog is built in initViews, which onCreate runs before
				// addFormViews, so it already exists when this listener fires.
				imageChooserDialog.show();
			}
		});

		if (formItems.getJSONObject(index).getInt("hidden") == 1)
			imageUrlLayout.setVisibility(View.GONE);

		imageUrlLayout.setTag(R.id.title, formItems.getJSONObject(index).getInt("required"));
		imageUrlLayout.setTag(formItems.getJSONObject(index).getString("name"));
		LogTool.traceEnd(tag, "generate_image_url_layout");
		return imageUrlLayout;
	}

	/**
	 * Inflates a checkbox row. Its checked state is read straight from the CheckBox in
	 * validateFields and buildParams, with no extra tag.
	 */
	private View createCheckboxLayout (int index) throws JSONException {
		LogTool.trace(tag, "generate_checkbox_layout", InAndOut.In);
		View checkboxLayout = LayoutInflater.from(activity).inflate(
				R.layout.marketeventregisterform_checkbox, null);
		TextView title = (TextView) checkboxLayout.findViewById(R.id.title);
		TextView subtitle = (TextView) checkboxLayout.findViewById(R.id.subtitle);


		title.setText(formItems.getJSONObject(index).getString("title"));

		if (formItems.getJSONObject(index).getString("description").length() == 0) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setText(LocalizedText.format(formItems.getJSONObject(index).getString("description")));
			subtitle.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (formItems.getJSONObject(index).getInt("hidden") == 1)
			checkboxLayout.setVisibility(View.GONE);

		checkboxLayout.setTag(R.id.title, formItems.getJSONObject(index).getInt("required"));
		checkboxLayout.setTag(formItems.getJSONObject(index).getString("name"));
		LogTool.traceEnd(tag, "generate_checkbox_layout");
		return checkboxLayout;
	}

	/**
	 * Builds a worker that loads the city list, the districts of the first city and the roads of
	 * the first district, then fills the spinners on the UI thread. The worker is started only if
	 * the form has an address row, so hasAddressField must run after addFormViews.
	 */
	private void initAddressData() throws JSONException {
		LogTool.trace(tag, "initAddressData", InAndOut.In);
		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					addressData = ApiClient
							.requestJSONArray(new AddressDataRequest());
					JSONObject item;
					JSONArray temp;

					// cities is filled in addressData order, which the city listener relies on
					// when it maps a spinner position back to an entry.
					for (int i = 0; i < addressData.length(); i++) {
						item = addressData.getJSONObject(i);
						String key = item.keys().next();
						cities.add(key);
					}

					// If addressData is empty, getJSONObject(0) throws JSONException. The catch
					// below then dismisses the dialog, and the spinners stay without adapters.
					item = addressData.getJSONObject(0);
					String key = item.keys().next();

					temp = item.getJSONArray(key);
					for (int i = 0; i < temp.length(); i++) {
						districts.add(temp.getString(i));
					}

					// If the first city has no districts, this throws in the same way, and the
					// road request is never made.
					String district = temp.getString(0);
					roads = (List<String>) ApiClient.requestObject(
							new RoadListRequest(key, district));

					if (!isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									initAddressSpinner();
								} catch (Exception e) {
									e.printStackTrace();
									LogTool.logException(tag, "initAddressData", e, 0);
								}
							}
						});
					}
					// The dismiss runs on the worker thread right after posting
					// initAddressSpinner, whether or not the activity is finishing.
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
					LogTool.logException(tag, "initAddressData", e, 1);
				}
			}
		});

		if (hasAddressField()) {
			t.start();
			progressDialog.show();
		}
		LogTool.trace(tag, "initAddressData", InAndOut.Out);
	}

	/**
	 * Gives every address row adapters over the shared lists, selects position 0 in each spinner,
	 * and only then attaches the listeners. A throw from any row stops the rows after it from
	 * being set up.
	 */
	private void initAddressSpinner() throws JSONException {
		LogTool.trace(tag, "initAddressSpinner", InAndOut.In);
		// The last child is the submit row, which has no formItems entry, so the loop stops one
		// short of it.
		for (int i = 0; i < formContainer.getChildCount()-1; i++) {
			InputType view = InputType.valueOf(formItems.getJSONObject(i).getString("input_type"));
			switch (view) {
				case address:
					Spinner city = (Spinner) formContainer.getChildAt(i).findViewById(R.id.city);
					Spinner district = (Spinner) formContainer.getChildAt(i).findViewById(R.id.district);
					Spinner road = (Spinner) formContainer.getChildAt(i).findViewById(R.id.road);

					setSpinnerAdapter(city, cities);
					setSpinnerAdapter(district, districts);
					setSpinnerAdapter(road, roads);

					// Passing false makes the selection change without animation.
					city.setSelection(0, false);
					district.setSelection(0, false);
					road.setSelection(0, false);

					initCitySpinnerListener(city, district);
					initDistrictSpinnerListener(city, district, road);
					break;

			}
		}
		LogTool.trace(tag, "initAddressSpinner", InAndOut.Out);
	}

	/**
	 * Returns true at the first address row and false if there is none. Only form rows are
	 * checked, because the submit row is excluded by the -1 bound.
	 */
	private boolean hasAddressField() throws JSONException {
		LogTool.trace(tag, "ifRegisterFormhasAddress", InAndOut.In);
		for (int i = 0; i < formContainer.getChildCount()-1; i++) {
			InputType view = InputType.valueOf(formItems.getJSONObject(i).getString("input_type"));
			switch (view) {
				case address:
					LogTool.traceReturn(tag, "ifRegisterFormhasAddress", 0);
					return true;
			}
		}
		LogTool.traceReturn(tag, "ifRegisterFormhasAddress", 1);
		return false;
	}

	/**
	 * Clears the container and rebuilds it from formItems. Every enum case adds exactly one view,
	 * which keeps child index equal to item index, and the submit row is always added last.
	 */
	private void addFormViews() throws JSONException {
		LogTool.trace(tag, "addView", InAndOut.In);
		formContainer.removeAllViews();
		for (int i = 0; i < formItems.length(); i++) {
			InputType view = InputType.valueOf(formItems.getJSONObject(i).getString("input_type"));
			switch (view) {
				case address:
					formContainer.addView(createAddressLayout(i));
					break;
				case text:
					formContainer.addView(createTextLayout(i));
					break;
				case date:
					formContainer.addView(createDateLayout(i));
					break;
				case image_url:
					formContainer.addView(createImageUrlLayout(i));
					break;
				case checkbox:
					formContainer.addView(createCheckboxLayout(i));
					break;
			}
		}

		formContainer.addView(createSubmitLayout());
		LogTool.trace(tag, "addView", InAndOut.Out);
	}

	/**
	 * Builds the submit parameters from the row tags and views. Each key is the row's field name,
	 * and "ActivityId" is added last, so it replaces any form field that has the same name.
	 */
	private HashMap<String, String> buildParams() throws JSONException {
		LogTool.trace(tag, "generateParams", InAndOut.In);
		HashMap<String, String> params = new HashMap<>();
		String city, district, road, address;

		// Required fields are sent, and optional fields when they hold something (text typed, a
		// photo uploaded, a box ticked).
		for (int i = 0; i < formContainer.getChildCount()-1; i++) {
			InputType view = InputType.valueOf(formItems.getJSONObject(i).getString("input_type"));
			switch (view) {
				case address:
					// Save data if the address input is required or filled in.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1
							|| ((EditText) formContainer.getChildAt(i).findViewById(R.id.input)).length() > 0) {
						EditText addressView = (EditText) formContainer.getChildAt(i).findViewById(R.id.input);
						Spinner cityView = (Spinner) formContainer.getChildAt(i).findViewById(R.id.city);
						Spinner districtView = (Spinner) formContainer.getChildAt(i).findViewById(R.id.district);
						Spinner roadView = (Spinner) formContainer.getChildAt(i).findViewById(R.id.road);

						// Each spinner contributes its selected item. With no adapter or no
						// selection, this can be null, and null is then concatenated as the text
						// "null".
						city = (String) cityView.getItemAtPosition(cityView.getSelectedItemPosition());
						district = (String) districtView.getItemAtPosition(districtView.getSelectedItemPosition());
						road = (String) roadView.getItemAtPosition(roadView.getSelectedItemPosition());
						address = addressView.getText().toString();

						// The parts are joined with no separator: for example, city "A", district
						// "B", road "C" and typed "12" give "ABC12".
						params.put((String) formContainer.getChildAt(i).getTag(), city+district+road+address);
					}
					break;

				case text:
					// Save data if the input is required or filled in.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1
							|| ((EditText) formContainer.getChildAt(i).findViewById(R.id.input)).length() > 0) {
						EditText input = (EditText) formContainer.getChildAt(i).
								findViewById(R.id.input);

						params.put((String) formContainer.getChildAt(i).getTag(),
								input.getText().toString());
					}
					break;

				case date:
					// Save data if the date input is required or filled in.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1
							|| ((TextView) formContainer.getChildAt(i).findViewById(R.id.input)).length() > 0) {
						TextView date = (TextView) formContainer.getChildAt(i).findViewById(R.id.input);
						params.put((String) formContainer.getChildAt(i).getTag(), date.getText().toString());
					}
					break;

				case image_url:
					// Save data if the image input is required or uploaded.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1
							|| formContainer.getChildAt(i).getTag(R.id.thumbnail) != null) {
						// The value is the stored URL. For a required row, validateFields has
						// already ensured it is not null.
						params.put((String) formContainer.getChildAt(i).getTag(),
								(String) formContainer.getChildAt(i).getTag(R.id.thumbnail));
					}
					break;

				case checkbox:
					// Save data if the checkbox is required or checked.
					// If it is required, it must be checked.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1
							|| ((CheckBox) formContainer.getChildAt(i).findViewById(R.id.checkbox)).isChecked()) {
						// Always "1", because validateFields has already rejected a required
						// checkbox that is not checked, and an optional one is sent only when
						// checked.
						params.put((String) formContainer.getChildAt(i).getTag(), "1");
					}
					break;
			}
		}

		params.put("ActivityId", activityId);

		LogTool.trace(tag, "generateParams", InAndOut.Out);
		return params;
	}

	/**
	 * Checks the required rows in container order and stops at the first empty one. It shows a
	 * single message and returns false, so later rows are not checked.
	 */
	private boolean validateFields() throws JSONException {
		LogTool.trace(tag, "CheckTag", InAndOut.In);
		for (int i = 0; i < formContainer.getChildCount()-1; i++) {
			InputType view = InputType.valueOf(formItems.getJSONObject(i).getString("input_type"));
			switch (view) {
				case address:
					// Alert dialog if the address input is required.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1) {
						EditText input = (EditText) formContainer.getChildAt(i)
								.findViewById(R.id.input);
						// For an address row, only the typed part is checked; spinner selections
						// are not checked.
						if (input.getText().toString().length()==0) {
							DialogUtil.showMessageResource(activity, R.string.setting_null);
							return false;
						}
					}
					break;

				case text:
					// Alert dialog if the input is required.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1) {
						EditText input = (EditText) formContainer.getChildAt(i).
								findViewById(R.id.input);
						if (input.getText().toString().length()==0) {
							DialogUtil.showMessageResource(activity, R.string.setting_null);
							return false;
						}
					}
					break;

				case date:
					// Alert dialog if the date input is required.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1) {
						TextView date = (TextView) formContainer.getChildAt(i)
								.findViewById(R.id.input);
						if (date.getText().toString().length()==0) {
							DialogUtil.showMessageResource(activity, R.string.setting_null);
							return false;
						}
					}
					break;

				case image_url:
					// Alert dialog if the image input is required.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1) {
						if (formContainer.getChildAt(i).getTag(R.id.thumbnail) == null) {
							DialogUtil.showMessageResource(activity, R.string.setting_null);
							return false;
						}
					}
					break;


				case checkbox:
					// Alert dialog if the checkbox is required, but it is not checked.
					if ((int) formContainer.getChildAt(i).getTag(R.id.title) == 1) {
						CheckBox checkbox = (CheckBox) formContainer.getChildAt(i).findViewById(R.id.checkbox);
						if (!checkbox.isChecked()) {
							// An unchecked required checkbox gets its own message resource, unlike
							// the other empty fields.
							DialogUtil.showMessageResource(activity, R.string.myrepair_13);
							return false;
						}
					}
					break;
			}
		}

		LogTool.traceEnd(tag, "CheckTag");
		return true;
	}


	/**
	 * Inflates the submit row. On a click, the fields are checked on the UI thread, and only if
	 * that passes are the parameters built and posted on a worker thread. Status 0 shows the
	 * returned message and opens the registered-events screen; any other status only shows the
	 * message.
	 */
	private View createSubmitLayout() {
		LogTool.trace(tag, "generate_Submit_layout", InAndOut.In);

		View submitLayout = LayoutInflater.from(activity).inflate(R.layout.marketeventregisterform_submit, null);
		Button submit = (Button) submitLayout.findViewById(R.id.submit);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (validateFields()) {
						AnalyticsTracker.track(pagePath + "/AttendedByProduct/Submit");
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// buildParams runs here on the worker thread and reads the row
									// views as they are at that moment.
									JSONObject i = ApiClient
											.requestJSONObject(new SubmitFormRequest(buildParams()));
									progressDialog.dismiss();

									// The server reply always carries "status" and "data". A reply
									// missing either throws into the catch below, which only logs
									// and dismisses the dialog.
									final int responseCode = i.getInt("status");
									final String message = i.getString("data");

									if (responseCode == 0) {
										activity.runOnUiThread(new Runnable(){

											@Override
											public void run() {
												DialogUtil.showMessage(activity, message);
												goToMyMarketEvent();
												AnalyticsTracker.track(pagePath + "/AttendedByProduct/Submit/Success");
											}

										});
									} else {
										if (!isFinishing()) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													DialogUtil.showMessage(activity, message);
													AnalyticsTracker.track(pagePath + "/AttendedByProduct/Submit/Fail");
												}
											});
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									LogTool.log(6,
											"JSP", "EXCEPTION E ="
													+ e.toString());
									LogTool.logException("MarketEventRegisterFormActivity",
											"generate_Submit_layout", e, 0);
									progressDialog.dismiss();
								}
							}
						}).start();
						progressDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogTool.logException(tag,  "generate_Submit_layout", e, 1);
				}
			}
		});

		LogTool.traceEnd(tag, "generate_Submit_layout");
		return submitLayout;
	}

	/**
	 * Opens the registered-events screen without a transition animation. This activity is not
	 * finished here, so it stays on the back stack.
	 */
	private void goToMyMarketEvent() {
		LogTool.trace(tag, "goToMyMarketEvent", InAndOut.In);
		Intent viewMyMarketEvent = new Intent(activity, MyMarketEventActivity.class);
		viewMyMarketEvent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(viewMyMarketEvent);
		LogTool.trace(tag, "goToMyMarketEvent", InAndOut.Out);
	}

	/**
	 * Returns the host address of the first non-loopback address of the first interface that has
	 * one. This may be IPv4 or IPv6, depending on enumeration order. The result is "" if there is
	 * no such address or if enumeration throws.
	 */
	private String getMobileIP() {
		LogTool.trace(tag, "getMobileIP", InAndOut.In);
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						// For example, "fe80::1%wlan0" becomes "fe80::1" after the split; an
						// address without '%' is returned unchanged.
						String ip = inetAddress.getHostAddress();
						// Strip the IPv6 scope suffix.
						String[] newIP = ip.split("%");
						LogTool.log(2, "Dana",
								"getMobileIP: " + newIP[0]);
						LogTool.traceReturn(tag, "getMobileIP", 0);
						return newIP[0];
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			LogTool.logError(tag, "getMobileIP", e);
		}
		LogTool.traceReturn(tag, "getMobileIP", 1);
		return "";
	}

	/**
	 * Sets up the toolbar, finds the form container and builds the image chooser dialog. It must
	 * run before addFormViews, because image rows show the dialog and every row builder inflates
	 * into formContainer's context.
	 */
	private void initViews() {
		LogTool.trace("MarketEventRegisterFormActivity", "findView", InAndOut.In);
		imageLoader = new ImageLoader(activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.home_market_activity));

		formContainer = (LinearLayout) findViewById(R.id.event_register_form_linearlayout);

		List<String> item = new ArrayList<>();
		item.add(activity.getResources().getString(R.string.chooseimage_title));
		item.add(activity.getResources().getString(R.string.registCamera));

		AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		// Item 0 opens the gallery picker and item 1 opens the camera, matching the order in which
		// the two strings were added to item.
		builder1.setItems(item.toArray(new CharSequence[item.size()]), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						chooseFile();
						break;

					case 1:
						openCamera();
						break;
				}
			}

		});

		imageChooserDialog = builder1.create();

		LogTool.trace("MarketEventRegisterFormActivity", "findView", InAndOut.Out);
	}

	/**
	 * Below API 23, the camera permission is granted at install time, so capture starts directly.
	 * Otherwise a missing permission is requested with code 113, and onRequestPermissionsResult
	 * resumes the capture.
	 */
	private void openCamera() {
		LogTool.trace(tag, "camera", InAndOut.In);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			startCapturePhoto();
		} else {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				PermissionUtil.requestCameraPermission(this, 113);
			} else {
				startCapturePhoto();
			}
		}
		LogTool.trace(tag, "camera", InAndOut.Out);
	}

	/**
	 * Builds a timestamped JPEG path (pattern yyyyMMdd_HHmmss) in a folder under the public
	 * Pictures directory and asks the camera app to write there with request code 65297. If the
	 * folder cannot be created, or no Uri can be made, nothing is launched.
	 */
	private void startCapturePhoto() {
		LogTool.trace(tag, "startCapturePhoto", InAndOut.In);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(
				new Date());
		File albumF = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "MyASUS");

		if (albumF.exists() || albumF.mkdirs()) {
			photoPath = albumF.getPath() + File.separator + "IMG_" + timeStamp
					+ ".jpg";

			// Deleting a leftover file with the same name means the capture writes to a fresh
			// file.
			File f = new File(photoPath);

			if (f.exists())
				f.delete();

			Uri photoUri = FilePathResolver.getUri(activity, f);
			if (null != photoUri) {
				IntentHelper.startCamera(activity, photoUri, 65297);
			}

			LogTool.trace(tag, "startCapturePhoto", InAndOut.Out);
		}
	}

	/**
	 * Decodes the captured file and rotates it by its EXIF orientation before uploading. If the
	 * EXIF data cannot be read, the bitmap is uploaded without rotation.
	 */
	private void handleCameraResult() {
		LogTool.trace(tag, "handleCameraResult", InAndOut.In);
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath);

		ExifInterface ei = null;
		try {
			ei = new ExifInterface(photoPath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			bitmap = ImageLoader
					.rotate(bitmap, orientation);
		} catch (IOException e) {
			e.printStackTrace();
			LogTool.logError(tag, "handleCameraResult", e);
		}

		uploadBitmap(bitmap);
		LogTool.trace(tag, "handleCameraResult", InAndOut.Out);
	}

	/**
	 * Opens a chooser for picking an image, with request code 65296. If the launch throws, the
	 * fetch-failure message is shown instead.
	 */
	private void chooseFile() {
		LogTool.trace(tag, "chooseFile", InAndOut.In);

		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			activity.startActivityForResult(
					Intent.createChooser(
							intent,
							getResources().getString(
									R.string.chooseimage_title)),
					65296);

		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showMessageResource(activity,
					R.string.fetch_file_failue);
		}

		LogTool.trace(tag, "chooseFile", InAndOut.Out);
	}

	/**
	 * Handles both image sources. A gallery result is decoded from its content Uri without
	 * checking resultCode. A camera result is handled only on RESULT_OK, because the image is read
	 * from photoPath rather than from the Intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 65296) {
			// A null data Intent, a stream that cannot be opened, or content that does not decode
			// as an image all show the same invalid-file message.
			if (data != null) {
				try (InputStream inputStream = getContentResolver()
							.openInputStream(data.getData())) {
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					if (bitmap != null)
						uploadBitmap(bitmap);
					else
						DialogUtil.showMessageResource(this, R.string.invalid_upload_file);
				} catch (Exception e) {
					DialogUtil.showMessageResource(this, R.string.invalid_upload_file);
				}
			} else {
				DialogUtil.showMessageResource(this, R.string.invalid_upload_file);
			}
		} else if (requestCode == 65297 && resultCode == RESULT_OK) {
			handleCameraResult();
		}
	}

	/**
	 * Reads the "form" and "activityID" extras and builds the screen in a fixed order: views, then
	 * form rows, then address data. Any exception, such as bad JSON, an unknown input_type or a
	 * missing key, leaves the screen through onBackPressed.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		LogTool.trace(tag, "onCreate", InAndOut.In);
        setContentView(R.layout.marketeventregisterform_activity);

		// pagePath is the analytics prefix that the submit handler adds its event paths to.
		pagePath = AnalyticsTracker.get("MarketEvent") + "/Detail";

		try {
			LogTool.log(3, "Dana", "FORM: "+getIntent().getStringExtra("form"));
			formItems = new JSONArray(getIntent().getStringExtra("form"));
			activityId = getIntent().getStringExtra("activityID");

			initViews();
			addFormViews();
			initAddressData();
		} catch (Exception e) {
			this.onBackPressed();
			e.printStackTrace();
			LogTool.logError(tag, "onCreate", e);		}

		LogTool.trace(tag, "onCreate", InAndOut.Out);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogTool.trace(tag, "onCreateOptionsMenu", InAndOut.In);
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The image loader is cleared before the superclass teardown, if initViews got far enough to
	 * create it.
	 */
	@Override
	public void onDestroy() {
		LogTool.trace(tag, "onDestroy", InAndOut.In);
		if (imageLoader != null)
			imageLoader.clear();
		super.onDestroy();
		LogTool.trace(tag, "onDestroy", InAndOut.Out);
	}

	@Override
	protected void onPause() {
		LogTool.trace(tag, "onPause", InAndOut.In);
		// The keyboard helper is called before super.onPause.
		KeyboardHelper.onActivityPause(this);
		super.onPause();
		LogTool.trace(tag, "onPause", InAndOut.Out);
	}

	/**
	 * Only request code 113, which openCamera uses, is handled. If the permission was granted, the
	 * capture starts; otherwise the denied message is shown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogTool.trace(tag, "onRequestPermissionsResult", InAndOut.In);
		switch (requestCode) {
			case 113: {
				if (PermissionUtil.isGranted(grantResults)) {
					startCapturePhoto();
				} else {
					PermissionUtil.showDeniedMessage(activity);
				}
				break;
			}
			default: {
				LogTool.trace(tag, "onRequestPermissionsResult", InAndOut.Out);
			}
		}
	}

	@Override
	public void onStop() {
		LogTool.trace(tag, "onStop", InAndOut.In);
		super.onStop();
		LogTool.trace(tag, "onStop", InAndOut.Out);
	}
}
