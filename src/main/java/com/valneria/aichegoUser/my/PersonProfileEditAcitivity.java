/*
 * Lets a logged-in user edit their profile: nickname, car model, favourite brand, driving age and
 * avatar. The starting values come from the "userInfo" intent extra, or are fetched from
 * "system/getUserById" when that extra is absent. An avatar is taken with the camera (written into
 * tempDir) or picked from the gallery, then cropped to a 128x128 bitmap and written to a cache
 * file. Pressing the "完成" button validates the form, uploads the avatar file if there is one, and
 * posts the fields to "system/updateUser". A success code makes the back press return RESULT_OK to
 * the caller.
 */
package com.valneria.aichegoUser.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valneria.aichegoUser.CarChose.CarChoseActivity;
import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.CarBrand;
import com.valneria.aichegoUser.entity.CarModel;
import com.valneria.aichegoUser.entity.UploadCallBackEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.entity.UserInfo;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetUserInfoCallback;
import com.valneria.aichegoUser.net.callback.ImageUploadCallBack;
import com.valneria.aichegoUser.net.callback.UpdateProfileCallBack;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.valneria.aichegoUser.view.PhotoChooserDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PersonProfileEditAcitivity extends BaseActivity {
	@ViewInject(R.id.img_header)
	private ImageView headerImage;
	@ViewInject(R.id.tv_carinfo)
	private TextView tvCarInfo;
	@ViewInject(R.id.tv_myfivorate)
	private TextView myFavoriteBrand;
	@ViewInject(R.id.edt_nickname)
	private EditText edtNickName;
	@ViewInject(R.id.edt_jialin)
	private EditText edtDriveAge;
	
	
	
	/**
	 * Dialog offering camera, gallery or cancel; its click listener starts the matching image
	 * request.
	 */
	private Dialog photoChooser;
	/**
	 * Directory for camera output: the external cache when storage is mounted and available,
	 * otherwise the internal cache.
	 */
	private String tempDir;
	/**
	 * Set only by a successful car-model pick; while null, submission keeps the car type id from
	 * curUserInfo.
	 */
	private CarModel carModel;
	/**
	 * Set only by a successful brand pick; while null, submission keeps the brand id from
	 * curUserInfo, or sends "" if that is missing.
	 */
	private CarBrand carBrand;
	private BitmapUtils utils;
	/**
	 * Profile loaded at start; it fills the form and supplies fallback ids on submit.
	 */
	private UserInfo curUserInfo;
	/**
	 * Cropped avatar saved by saveBitmapFile; it stays null until a crop succeeds.
	 */
	private File headImageFile;
	
	/**
	 * The request codes 100 to 104 let onActivityResult tell the five started activities apart.
	 */
	private final int REQUEST_CODE_FOR_PHONES_PIC = 100;
	private final int REQUEST_CODE_FOR_CAMERA_PIC = 101;
	private final int REQUEST_CODE_FOR_ZOOM_PIC = 102;
	private final int REQUEST_CODE_FOR_CARINFO = 103;
	private final int REQUEST_CODE_FOR_BRANDINFO = 104;
	/**
	 * Name of the file the camera writes into tempDir; it is set just before the camera starts.
	 */
	private String curTempFileName = "";
	/**
	 * Becomes true only after the server returns 1400, so that onBackPressed reports RESULT_OK.
	 */
	private boolean isUpdated = false;

	@Override
	protected int getContentView() {
		return R.layout.activity_person_profile_edit;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("编辑资料");
		actionbar.showBackBtn(true);
		// "mounted" is the value of Environment.MEDIA_MOUNTED; getExternalCacheDir can still
		// return null, so both checks are needed.
		if ("mounted".equals(Environment.getExternalStorageState()) && getExternalCacheDir() != null) {
			this.tempDir = this.getExternalCacheDir().getAbsolutePath();
		} else {
			this.tempDir = this.getCacheDir().getAbsolutePath();
		}
		// The camera may outlive this activity, so the name of the file it writes comes back from
		// the saved state.
		if (savedInstanceState != null) {
			curTempFileName = savedInstanceState.getString("curTempFileName", curTempFileName);
		}
		
		utils = BitmapHelp.getBitmapUtils();
		utils.configDefaultLoadingImage(R.drawable.def_img_touxiang);
		utils.configDefaultLoadFailedImage(R.drawable.def_img_touxiang);
		actionbar.addButtonRight("完成",new OnClickListener() {
					@Override
					public void onClick(View v) {
						User user = MyApplication.getInstance().getCurrentUser();
						if (user == null) {
							T.showShort(PersonProfileEditAcitivity.this,"您还没有登录");
							Intent intent = new Intent(PersonProfileEditAcitivity.this,LoginActivity.class);
							startActivity(intent);
						} else {
							// The nickname is required; the other checks run only once it is
							// non-empty after trimming.
							String nickname = edtNickName.getEditableText().toString().trim();
							if (TextUtils.isEmpty(nickname)) {
								T.showShort(PersonProfileEditAcitivity.this,"请填写昵称");
							}else if(carModel == null && TextUtils.isEmpty(tvCarInfo.getText().toString())){
								T.showShort(PersonProfileEditAcitivity.this,"请选择车型");
							}else {
								String carTypeId = "";
								if (carModel != null) {
									carTypeId = String.valueOf(carModel.getId());
								} else {
									// With no new pick, the previously saved car type id is sent
									// unchanged.
									carTypeId = curUserInfo.getCarTypeId();
								}

								String carBrandId = "";
								if (carBrand != null) {
									carBrandId = String.valueOf(carBrand.getBrandid());
								} else {
									if (curUserInfo != null && curUserInfo.getCarBrandId() != null) {
										carBrandId = curUserInfo.getCarBrandId();

									}
								}
								int driveAge = 0;
								String dAge = edtDriveAge.getText().toString().trim();
								// An empty field sends 0; "5" is parsed to 5.
								if (!"".equals(dAge)) {
									driveAge = Integer.valueOf(dAge);
								}
								List<File> files = null;
								// saveBitmapFile returns the File even after deleting it on a
								// write error, so exists() decides whether anything is uploaded.
								if (headImageFile != null && headImageFile.exists()) {
									files = new ArrayList<File>();
									files.add(headImageFile);
								}
								submit(user.getToken(), nickname, carTypeId,carBrandId, driveAge, user.getId(),files);
							}
						}
					}
				});

		photoChooser = new PhotoChooserDialog(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.openCamera:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The name uses the current milliseconds, so each capture gets a new file;
					// onSaveInstanceState keeps this name for the result.
					curTempFileName = System.currentTimeMillis() + ".jpg";
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(tempDir, curTempFileName)));
					startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA_PIC);
					break;
				case R.id.openPhones:
					Intent intentFromPhones = new Intent(Intent.ACTION_GET_CONTENT, null);
					intentFromPhones.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intentFromPhones,REQUEST_CODE_FOR_PHONES_PIC);
					break;
				case R.id.cancel:
					photoChooser.cancel();
					break;
				}
			}
		});
		// The caller may pass the profile it already holds; without it, the profile is fetched
		// from the server and the form fills when the reply arrives.
		curUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		if (curUserInfo == null) {
			getUserInfo();
		} else {
			updateUi();
		}
	}
	
	private void updateUi(){
		utils.display(headerImage, "http://" + curUserInfo.getHeadimg());
		edtNickName.setText(curUserInfo.getNickname());
		tvCarInfo.setText(curUserInfo.getCarType());
		// A driving age of 0 shows as "0".
		edtDriveAge.setText(String.valueOf(curUserInfo.getDriveAge()));
		myFavoriteBrand.setText(curUserInfo.getCarBrand());
	}
	
	/**
	 * Does nothing when no user is logged in, leaving the form empty.
	 */
	private void getUserInfo() {
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", user.getId());
			params.addBodyParameter("token", user.getToken());
			LoadingDialog.BUILDER.showDialog(this);
			MyHttpUtils.newIns().post("system/getUserById", params,new GetUserInfoCallback() {
						@Override
						public void onResult(UserInfo userinfo) {
							if (userinfo != null) {
								curUserInfo = userinfo;
								updateUi();
							} else {
								T.showShort(PersonProfileEditAcitivity.this, "资料获取失败");
							}
							// The loading dialog closes on every outcome: success, an empty
							// result, or a failure.
							LoadingDialog.BUILDER.close();
						}
						@Override
						public void onFailure(int code, String info) {
							super.onFailure(code, info);
							T.showShort(PersonProfileEditAcitivity.this,"资料获取失败");
							LoadingDialog.BUILDER.close();
						}
					});
		}
	}

	/**
	 * The result arrives under request 103 as a CarModel in the "data_car_model" extra.
	 */
	@OnClick(R.id.btn_setcarinfo)
	private void toSetCarInfo(View v) {
		Intent intent = new Intent(this, CarChoseActivity.class);
		startActivityForResult(intent, REQUEST_CODE_FOR_CARINFO);
	}

	@OnClick(R.id.btn_setfivorate)
	private void toSetFavorite(View v) {
		// The same chooser is opened, but the "REQUEST_DATA" extra asks it for a brand; the brand
		// comes back under request 104 as "data_car_brand".
		Intent intent = new Intent(this, CarChoseActivity.class);
		intent.putExtra("REQUEST_DATA", "data_car_brand");
		startActivityForResult(intent, REQUEST_CODE_FOR_BRANDINFO);
	}

	@OnClick(R.id.rl_header)
	private void toChooserImage(View v) {
		photoChooser.show();
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 128x128. Because return-data is true,
	 * the bitmap comes back in the result extras under "data" instead of in a file.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);// 输出图片大小
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_FOR_ZOOM_PIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FOR_CARINFO) {
			if (resultCode == Activity.RESULT_OK) {
				carModel = (CarModel) data.getSerializableExtra("data_car_model");
				tvCarInfo.setText(carModel.getSeryname());
			}
		} else if (requestCode == REQUEST_CODE_FOR_BRANDINFO) {
			if (resultCode == Activity.RESULT_OK) {
				carBrand = (CarBrand)data.getSerializableExtra("data_car_brand");
				myFavoriteBrand.setText(carBrand.getBrandname());
			}
		} else if (requestCode == REQUEST_CODE_FOR_PHONES_PIC) {
			if (resultCode == Activity.RESULT_OK) {
				startPhotoZoom(data.getData());
			}
			// The chooser closes whether or not an image was picked.
			photoChooser.dismiss();
		} else if (requestCode == REQUEST_CODE_FOR_CAMERA_PIC){
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote its image to the EXTRA_OUTPUT path, so that path is rebuilt
				// from tempDir and curTempFileName.
				File picture = new File(tempDir, curTempFileName);
				startPhotoZoom(Uri.fromFile(picture));
			}
			photoChooser.dismiss();
		} else if (requestCode == REQUEST_CODE_FOR_ZOOM_PIC) {
			if (resultCode == Activity.RESULT_OK) {
				Bitmap bmp = (Bitmap) data.getExtras().get("data");
				headerImage.setImageBitmap(bmp);
				// The bitmap is shown at once, but the file is only uploaded when the form is
				// submitted.
				headImageFile = saveBitmapFile(bmp);
			}
		}
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 into the internal cache, using the current time
	 * as the name. On IOException the trace is printed, the partial file is closed and deleted and
	 * the File is still returned, so callers check exists() before uploading.
	 */
	private File saveBitmapFile(Bitmap bitmap){
		File file = new File(this.getCacheDir(), System.currentTimeMillis() + ".jpg");
		BufferedOutputStream  bos = null;
		try {
			bos =  new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (bos != null) {
				try { bos.close(); } catch (IOException e1) { }
			}
			file.delete();
		}
		return file;
	}
	
	
	/**
	 * Shows the loading dialog, then either posts the profile at once with an empty img_id or
	 * uploads the files first. Every branch that ends closes the dialog.
	 */
	private void submit(final String token, final String nickname,final String carTypeId,final String carBrandId,final int driveAge,final String userId,List<File> files ){
		LoadingDialog.BUILDER.showDialog(this);
		if (files == null || files.size() == 0) {
			submitData(token,nickname,carTypeId,carBrandId,driveAge,"",userId);
		}else{
			MyHttpUtils.newIns().uploadImage(files,false,new ImageUploadCallBack() {
				@Override
				public void onResult(int code, List<UploadCallBackEntity> ids) {
					if (ids != null) {
						String imgs = "";
						// The file ids are joined with commas and the trailing comma is removed:
						// ids "a" and "b" become "a,b,", then "a,b". An empty list leaves "".
						for(UploadCallBackEntity entity : ids){
							imgs = imgs + entity.file_id + ",";
						}
						if (!"".equals(imgs)) {
							imgs = imgs.substring(0, imgs.length()-1);
						}
						submitData(token,nickname,carTypeId,carBrandId,driveAge,imgs,userId);
					} else{
						LoadingDialog.BUILDER.close();
						T.showShort(PersonProfileEditAcitivity.this, "提交图片失败");
					}
				}
				@Override
				public void onFailure(int code, String info) {
					super.onFailure(code, info);
					LoadingDialog.BUILDER.close();
					T.showShort(PersonProfileEditAcitivity.this,"提交图片失败");
				}
			});
		}
	}
	
	/**
	 * Posts the fields as form body parameters. img_id carries the comma-joined upload ids, or ""
	 * when the avatar is unchanged.
	 */
	private void submitData(String token,String nickname,String carTypeId,String carBrandId,int driveAge,String imgs,String userId){
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("img_id", imgs);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("carTypeId", String.valueOf(carTypeId));
		params.addBodyParameter("carBrandId", String.valueOf(carBrandId));
		params.addBodyParameter("driveAge", String.valueOf(driveAge));
		params.addBodyParameter("userId", userId);
		MyHttpUtils.newIns().post("system/updateUser", params,new UpdateProfileCallBack() {
			@Override
			public void onResult(int code) {
				// 1400 marks success: it sets isUpdated and goes back, which finishes with
				// RESULT_OK. 1406 only shows a toast. Any other code falls through silently, and
				// every code closes the dialog below.
				switch (code) {
				case 1400:
					T.show(PersonProfileEditAcitivity.this, "修改成功", Toast.LENGTH_SHORT);
					isUpdated = true;
					LoadingDialog.BUILDER.close();
					onBackPressed();
					break;
				case 1406:
					T.show(PersonProfileEditAcitivity.this, "用户已存在", Toast.LENGTH_SHORT);
					break;
				}
				LoadingDialog.BUILDER.close();
			}
			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				T.show(PersonProfileEditAcitivity.this, "修改失败", Toast.LENGTH_SHORT);
				LoadingDialog.BUILDER.close();
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the camera file name across activity recreation, so that the camera result in
		// onActivityResult still finds the image.
		outState.putString("curTempFileName", curTempFileName);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so that the caller
		// receives it.
		if (isUpdated) {
			setResult(Activity.RESULT_OK);
		}
		super.onBackPressed();
	}
	
}
