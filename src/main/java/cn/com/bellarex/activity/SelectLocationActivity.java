/*
 * Lets the user drill down from country to province to city, reading names and codes from the
 * world_country_province_city XML resource, and returns the chosen location code to the caller as
 * the activity result. Every step goes through mHandler: a load message fills one list and sets
 * mStatus, then WHAT_UPDATE_LIST_VIEW swaps in a new adapter whose click listener stores the
 * picked code and posts the next load message. The back key climbs one level by changing mStatus
 * and redrawing. A country with no provinces goes straight to its cities, and one with neither
 * ends with its code plus a dot.
 */
package cn.com.bellarex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.dialog.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SelectLocationActivity extends BaseActivity implements View.OnClickListener {
	// extras
	public static final String ACTIVITY_RESULT_LOCATION_CODE = "ACTIVITY_RESULT_LOCATION_CODE";
	// data
	private String mLocationCode;
	/**
	 * Codes picked so far; a country pick resets province and city to empty, and an empty province
	 * code later makes the country code fill the middle segment of the result.
	 */
	private String mCountryCode = "";
	private String mProvinceCode = "";
	private String mCityCode = "";
	/**
	 * Each entry in these lists is a two-element array: element 0 is the display name, element 1
	 * the code.
	 */
	private List<String[]> mCountryList;
	private List<String[]> mProvinceList;
	private List<String[]> mCityList;
	// view
	private ListView mListView;
	private ProgressDialogF mProgressDialog;
	// constant
	private static final int WHAT_UPDATE_LIST_VIEW = 0X000a;
	//--------------------------------------------------------------------------------
	private static final int WHAT_GET_COUNTRY_NAMES_AND_CODES = 0X0001;
	private static final int WHAT_GET_PROVINCE_NAMES_AND_CODES = 0X0002;
	//--------------------------------------------------------------------------------
	private static final int WHAT_GET_CITY_NAMES_AND_CODES = 0X0003;
	private static final int WHAT_GET_CITY_NAMES_AND_CODES_NO_PROVINCE = 0X0004;
	//--------------------------------------------------------------------------------
	private static final int STATUS_COUNTRY = WHAT_GET_COUNTRY_NAMES_AND_CODES;
	private static final int STATUS_PROVINCE = WHAT_GET_PROVINCE_NAMES_AND_CODES;
	private static final int STATUS_CITY = WHAT_GET_CITY_NAMES_AND_CODES;
	//--------------------------------------------------------------------------------
	private static int mStatus_Old = 0;	// 0 means not start, 1 means countryList, 2 means provinceList, 3 means cityList
	private static int mStatus = STATUS_COUNTRY;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectprovince);
		
		mStatus_Old = 0;
		
		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		mTitleTextView.setText(R.string.activity_select_country_title);
		mListView = (ListView) findViewById(R.id.listview_id_provincelist);
		
		// Loading starts through the handler rather than directly, so the country list is parsed
		// and shown when the message is processed after onCreate returns.
		mHandler.sendEmptyMessage(WHAT_GET_COUNTRY_NAMES_AND_CODES);
	}
	
	@Override public void onBackPressed() {
		// Only at the country level does back leave the activity; deeper levels step up one and
		// redraw. From the city level it goes to the province list if one was loaded with entries,
		// otherwise to the country list, because a country without provinces skipped that level.
		if (mStatus == STATUS_COUNTRY) {
			super.onBackPressed();
		} else if (mStatus == STATUS_PROVINCE) {
			mStatus = STATUS_COUNTRY;
		}
		else if (mStatus == STATUS_CITY) {
			if (mProvinceList != null) {
				if (mProvinceList.size() > 0) {
					mStatus = STATUS_PROVINCE;
				} else {
					mStatus = STATUS_COUNTRY;
				}
			}
		}
		mHandler.sendEmptyMessage(WHAT_UPDATE_LIST_VIEW);

	}
	
	/**
	 * Created with the default looper of the thread that builds the activity, so XML parsing and
	 * list updates run there one message at a time.
	 */
	private final Handler mHandler = new Handler() {
		@Override public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
	            case WHAT_GET_COUNTRY_NAMES_AND_CODES: {
	                // Only a non-empty country list is shown; on an empty one nothing changes on
	                // screen.
	                mCountryList = getCountryList();
	                if (mCountryList != null && mCountryList.size() > 0) {
		                mStatus = STATUS_COUNTRY;
		                mHandler.sendEmptyMessage(WHAT_UPDATE_LIST_VIEW);
	                }
	            } break;
	            
	            //--------------------------------------------------------------------------------
	            
				case WHAT_GET_PROVINCE_NAMES_AND_CODES: {
					mProvinceList = getProvinceList();
					if (mProvinceList != null) {
						// An empty province list means the country has cities directly under it,
						// so loading continues with the province-less city search.
						if (mProvinceList.size() > 0) {
							mStatus = STATUS_PROVINCE;
							mHandler.sendEmptyMessage(WHAT_UPDATE_LIST_VIEW);
						} else {
							if (mProvinceList.size() == 0) {
								mHandler.sendEmptyMessage(WHAT_GET_CITY_NAMES_AND_CODES_NO_PROVINCE);
							}
						}
					}
				} break;
				
	            //--------------------------------------------------------------------------------
				
				
				case WHAT_GET_CITY_NAMES_AND_CODES: {	// have province
					// Searches the cities of mProvinceCode within mCountryCode; for a special CN
					// province this list starts with that province's own entry.
					mCityList = getCityList(true);
	                if (mCityList != null && mCityList.size() > 0) {
		                mStatus = STATUS_CITY;
		                mHandler.sendEmptyMessage(WHAT_UPDATE_LIST_VIEW);
	                }
				} break;
				case WHAT_GET_CITY_NAMES_AND_CODES_NO_PROVINCE: {	// no province
					mCityList = getCityList(false);
	                if (mCityList != null) {
	                	if (mCityList.size() > 0) {
	                		mStatus = STATUS_CITY;
	                		mHandler.sendEmptyMessage(WHAT_UPDATE_LIST_VIEW);
	                	} else {
	                		// No provinces and no cities: the result is only the country code and
	                		// a dot, e.g. "AB." for code AB.
	                		mLocationCode = mCountryCode + ".";
	                		
	                		returnLocation();
	                	} 		
	                }
				} break;
				
	            //--------------------------------------------------------------------------------

	            case WHAT_UPDATE_LIST_VIEW: {
		            // A fresh adapter is built on every redraw, picking the list and title that
		            // match mStatus.
		            LocationListAdapter locationListAdapter = new LocationListAdapter();
		            if (mStatus == STATUS_COUNTRY) {
			            mTitleTextView.setText(R.string.activity_select_country_title);
			            locationListAdapter.setLocationList(mCountryList);
		            } else if (mStatus == STATUS_PROVINCE) {
			            mTitleTextView.setText(R.string.activity_selectprovince_title);
			            locationListAdapter.setLocationList(mProvinceList);
		            } else if (mStatus == STATUS_CITY) {
			            mTitleTextView.setText(R.string.activity_select_city_title);
			            locationListAdapter.setLocationList(mCityList);
		            }
		            mListView.setAdapter(locationListAdapter);
		            
		            // Forward moves slide in from the left, others slide out to the right; e.g.
		            // country (1) to province (2) gives 2 - 1 = 1 > 0, while city (3) back to
		            // province (2) gives -1. Either way the current level is saved for the next
		            // comparison.
		            if (mStatus - mStatus_Old > 0) {
		            	mListView.setAnimation(AnimationUtils.loadAnimation(SelectLocationActivity.this, R.anim.push_left_in));
		            	mStatus_Old = mStatus;
		            } else {
		            	mListView.setAnimation(AnimationUtils.loadAnimation(SelectLocationActivity.this, R.anim.push_right_out));
		            	mStatus_Old = mStatus;
		            }
		            
		            // The listener reads mStatus at click time, so the one installed on each
		            // redraw serves whichever level is shown.
		            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				            
				            if (mStatus == STATUS_COUNTRY) {
					            String[] countryStrings = (String[]) mListView.getAdapter().getItem(position); // name and code
					            mCountryCode = countryStrings[1];
					            // Picking a new country clears deeper picks so a later result
					            // never mixes in codes from an earlier country.
					            mProvinceCode = "";
					            mCityCode = "";
					            mHandler.sendEmptyMessage(WHAT_GET_PROVINCE_NAMES_AND_CODES);
				            } else if (mStatus == STATUS_PROVINCE) {
					            String[] provinceStrings = (String[]) mListView.getAdapter().getItem(position); // name and code
					            mProvinceCode = provinceStrings[1];
					            mHandler.sendEmptyMessage(WHAT_GET_CITY_NAMES_AND_CODES);
				            } else if (mStatus == STATUS_CITY) {
				            	String[] cityStrings = (String[]) mListView.getAdapter().getItem(position); // name and code
				            	mCityCode = cityStrings[1];
				            	
				            	//--------------------------------------------------------------------------------
				            	
				            	String level2 = TextUtils.isEmpty(mProvinceCode) ? mCountryCode : mProvinceCode;
				            	String locationCode = mCountryCode + "." + level2 + "." + mCityCode + ".";
				            	
				            	// For CN, a province whose code is listed in
				            	// select_location_special_code replaces the whole result with that
				            	// code and a dot, e.g. special code S gives "S.", dropping country
				            	// and city.
				            	if (mCountryCode.equals("CN")) {
				            		String[] LocationSpecialCodes = getResources().getStringArray(R.array.select_location_special_code);
				            		
				            		for (int i = 0; i < LocationSpecialCodes.length; i++) {
				            			if (mProvinceCode.equals(LocationSpecialCodes[i])) {
				            				locationCode = LocationSpecialCodes[i] + ".";
				            			}
									}
				            	}
				            	
				            	mLocationCode = locationCode;
				            	
				            	//--------------------------------------------------------------------------------
				            	
				            	returnLocation();
				            }
			            }
		            });
	            } break;
	            
	            //--------------------------------------------------------------------------------
            }
        };
	};
	
	/**
	 * Binds a list of name/code pairs to rows of item_selectprovince, showing only the name;
	 * getItem hands the whole pair back to the click listener.
	 */
	class LocationListAdapter extends BaseAdapter {
		
		private List<String[]> mLocationNameList; // name and code
		
		public void setLocationList(List<String[]> locationNameList) {
			this.mLocationNameList = locationNameList;
			view = getLayoutInflater().inflate(R.layout.item_selectprovince, null);
			provinceNameTextView = (TextView) view.findViewById(R.id.textview_selectprovince_listitem_provincename);
        }
		
		private TextView provinceNameTextView;
		private View view;
		
		@Override public int getCount() {
			// A null list shows as empty.
			return mLocationNameList != null ? mLocationNameList.size() : 0;
		}

		@Override public Object getItem(int position) {
			return mLocationNameList != null ? mLocationNameList.get(position) : null;
		}

		@Override public long getItemId(int position) {
			return position;
		}
		
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			
			// New rows get a ViewHolder in their tag so recycled rows can reset their text without
			// another findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectLocationActivity.this).inflate(R.layout.item_selectprovince, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.textview_selectprovince_listitem_provincename);
				viewHolder.nameTextView.setText(mLocationNameList.get(position)[0]);	// name
				convertView.setTag(viewHolder);
			} else {
				((ViewHolder) convertView.getTag()).nameTextView.setText(mLocationNameList.get(position)[0]); // name
			}
			return convertView;
		}
		
		private class ViewHolder {
			TextView nameTextView;
		}
	}

	@Override public void onClick(View v) {
		
	}
	
	/**
	 * Routes the hardware back key through the level-aware onBackPressed and returns false.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return false;
	}
	
	/**
	 * Hands mLocationCode back with RESULT_OK and closes; reached both on a city pick and for a
	 * country with no subdivisions.
	 */
	private void returnLocation() {
		Intent mIntent = new Intent();
		mIntent.putExtra(ACTIVITY_RESULT_LOCATION_CODE, mLocationCode);
        // 设置结果，并进行传送
        this.setResult(RESULT_OK, mIntent);
        
		finish();
	}
	
	private void sendToServer(String locationCode){
		Intent intent = new Intent("cn.com.bellarex.logic.UserLogic.ACTION_SET_USERINFO");
		intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_SET_USERINFO_CONTENT", locationCode);
		intent.putExtra("cn.com.bellarex.logic.UserLogic.EXTRA_SET_USERINFO_TYPE", 5);
		sendAction(intent , new ActionCallback(){

			@Override
			public void onActionResult(Intent intent) {
				showHint(intent);
			}
		});
	}
	
	private void showHint(Intent intent){
		int statueCode = intent.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE",-1);
		switch (statueCode) {
		case 200:{
			Intent mIntent=getIntent();
			mIntent.putExtra(ACTIVITY_RESULT_LOCATION_CODE, mLocationCode);
	        // 设置结果，并进行传送
	        this.setResult(RESULT_OK, mIntent);
			
			finish();
		}break;
		default:
			ToastUtil.makeText(this, R.string.activity_editusername_toast_fail, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * An empty level list asks getAreaNameAndCodeMapList for the country level.
	 */
	private List<String[]> getCountryList() {
		List<String> levelList = new ArrayList<String>();
		return getAreaNameAndCodeMapList(this, R.xml.world_country_province_city, levelList);
	}
	
	private List<String[]> getProvinceList() {
		List<String> levelList = new ArrayList<String>();
		levelList.add(mCountryCode);
		return getAreaNameAndCodeMapList(this, R.xml.world_country_province_city, levelList);
	}
	
	/**
	 * With a province, cities come from that province; without one, from every City tag under the
	 * country via getCityNameAndCodeMapList.
	 */
	private List<String[]> getCityList(boolean isHaveProvince) {
		List<String> levelList = new ArrayList<String>();
		List<String[]> cityList;
		if (isHaveProvince) {
			levelList.add(mCountryCode);
			levelList.add(mProvinceCode);
			cityList = getAreaNameAndCodeMapList(this, R.xml.world_country_province_city, levelList);
		} else {
			levelList.add(mCountryCode);
			cityList = getCityNameAndCodeMapList(this, R.xml.world_country_province_city, levelList);
		}
		return cityList;
	}
	
    /**
     * Walks the whole XML once, event by event, and gathers pairs from tag attributes 0 (name) and
     * 1 (code) at the depth given by levelList's size: 0 gives countries, 1 the provinces of
     * levelList[0], 2 the cities of levelList[1] within levelList[0]. Matches are tracked in local
     * strings set at each Country or Province start tag, so children count only while the last
     * opened parent matched. A parse or read error is printed and the pairs gathered so far are
     * returned.
     */
    private List<String[]> getAreaNameAndCodeMapList(Context context, int res, List<String> levelList) {
    	
    	List<String[]> countryList = new ArrayList<String[]>();
    	
    	String country = "";
    	String province = "";
    	String city = "";
    	
    	// The two arrays are used index by index as paired name and code; positions 0 to 2 are the
    	// entries handled specially below.
    	String[] LocationSpecialNames = getResources().getStringArray(R.array.select_location_special);
    	String[] LocationSpecialCodes = getResources().getStringArray(R.array.select_location_special_code);
    	
    	XmlResourceParser xmlResourceParser = context.getResources().getXml(res);
    	try {
			while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				
				if (xmlResourceParser.getEventType() == XmlResourceParser.START_TAG) {
					
					if (levelList.size() == 0) {
						
						String startTagName = xmlResourceParser.getName();
						if (startTagName.equals("Country")) {
							// Countries whose name equals one of the first three special names are
							// left out of the country list.
							if (!xmlResourceParser.getAttributeValue(0).equals(LocationSpecialNames[0])
									&& !xmlResourceParser.getAttributeValue(0).equals(LocationSpecialNames[1])
									&& !xmlResourceParser.getAttributeValue(0).equals(LocationSpecialNames[2])) {
								countryList.add(new String[] {xmlResourceParser.getAttributeValue(0), xmlResourceParser.getAttributeValue(1)});
							}
						}
					} else if (levelList.size() == 1) {

						String startTagName = xmlResourceParser.getName();
						
						String againstCountry = levelList.get(0);
						
						if (startTagName.equals("Country")) {
							if (xmlResourceParser.getAttributeValue(1).equals(againstCountry)) {
								country = againstCountry;
							} else {
								country = "";
							}
						}
						// Province tags without attributes are skipped, and only those after a
						// matching Country tag count.
						if (startTagName.equals("Province") && xmlResourceParser.getAttributeCount() > 0 && !TextUtils.isEmpty(country)) {
							countryList.add(new String[] {xmlResourceParser.getAttributeValue(0), xmlResourceParser.getAttributeValue(1)});
						}
					} else if (levelList.size() == 2) {
						
						String startTagName = xmlResourceParser.getName();
						
						String againstCountry = levelList.get(0);
						String againstProvince = levelList.get(1);
						
						if (startTagName.equals("Country")) {
							if (xmlResourceParser.getAttributeValue(1).equals(againstCountry)) {
								// For a special CN province code the city list starts with that
								// special entry itself, taken from the same index in both arrays.
								if (againstCountry.equals("CN")) {
									if (againstProvince.equals(LocationSpecialCodes[0])) {
										city = LocationSpecialNames[0];
										countryList.add(new String[] {city, LocationSpecialCodes[0]});
									} else if (againstProvince.equals(LocationSpecialCodes[1])) {
										city = LocationSpecialNames[1];
										countryList.add(new String[] {city, LocationSpecialCodes[1]});
									} else if (againstProvince.equals(LocationSpecialCodes[2])) {
										city = LocationSpecialNames[2];
										countryList.add(new String[] {city, LocationSpecialCodes[2]});
									}
								}
								country = againstCountry;
							} else {
								country = "";
							}
						}
						if (startTagName.equals("Province") && xmlResourceParser.getAttributeCount() > 0) {
							if (xmlResourceParser.getAttributeValue(1).equals(againstProvince)) {
								province = againstProvince;
							} else {
								province = "";
							}
						}
						// A city counts only when both the last Country and the last Province
						// start tags matched.
						if (startTagName.equals("City") && xmlResourceParser.getAttributeCount() > 0 && !TextUtils.isEmpty(country) && !TextUtils.isEmpty(province)) {
							countryList.add(new String[] {xmlResourceParser.getAttributeValue(0), xmlResourceParser.getAttributeValue(1)});
						}
					}
				} else if (xmlResourceParser.getEventType() == XmlResourceParser.END_TAG) {
				} else if (xmlResourceParser.getEventType() == XmlResourceParser.TEXT) {
					
				}
				// Advancing at the end of every pass, whatever the event, is what moves the loop
				// toward END_DOCUMENT.
				xmlResourceParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	// After the walk, the CN province list gets every special name/code pair appended, so they
    	// appear after the provinces read from XML.
    	if (levelList.size() == 1) {
    		if (!TextUtils.isEmpty(levelList.get(0))) {
    			if (levelList.get(0).equals("CN")) {
    				for (int i = 0; i < LocationSpecialCodes.length; i++) {
    					countryList.add(new String[] {LocationSpecialNames[i], LocationSpecialCodes[i]});
    				}
    			}
    		}
    	}
    	
    	return countryList;
    }
	
	/**
	 * Same single pass as getAreaNameAndCodeMapList, but with one country code it takes every City
	 * tag after the matching Country tag, ignoring provinces; any other list size returns an empty
	 * list.
	 */
	private List<String[]> getCityNameAndCodeMapList(Context context, int res, List<String> levelList) {
		
		List<String[]> countryList = new ArrayList<String[]>();
		
		String country = "";
		
		XmlResourceParser xmlResourceParser = context.getResources().getXml(res);
		try {
			while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				
				if (xmlResourceParser.getEventType() == XmlResourceParser.START_TAG) {
					
					if (levelList.size() == 0) {
						
					} else if (levelList.size() == 1) {

						String startTagName = xmlResourceParser.getName();
						
						String againstCountry = levelList.get(0);
						
						if (startTagName.equals("Country")) {
							if (startTagName.equals("Country")) {
								if (xmlResourceParser.getAttributeValue(1).equals(againstCountry)) {
									country = againstCountry;
								} else {
									country = "";
								}
							}
						}
						if (startTagName.equals("City") && xmlResourceParser.getAttributeCount() > 0 && !TextUtils.isEmpty(country)) {
							countryList.add(new String[] {xmlResourceParser.getAttributeValue(0), xmlResourceParser.getAttributeValue(1)});
						}
					}
				} else if (xmlResourceParser.getEventType() == XmlResourceParser.END_TAG) {

				} else if (xmlResourceParser.getEventType() == XmlResourceParser.TEXT) {
					
				}
				xmlResourceParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return countryList;
	}
}
