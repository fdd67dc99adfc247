/*
 * Shows the signed-in user's profile page and its menu. Name, mobile and headship come from
 * ConfigUtils when the view is built, and the panels open other screens, dial a number or sign
 * out. Tapping the avatar starts a chain that runs across callbacks: pick an image, crop it
 * square, compress it with Luban, then upload it with Retrofit. On a success code, the local file
 * is stored as the new avatar. The bound view fields exist only between onCreateView and
 * onDestroyView, so anything that finishes later must check them first.
 */
package com.dalvonix.commandlink.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.message.event.ServerStatusEvent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.model.LogOutEvent;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.net.UpgradeUtils;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MeFragment extends Fragment {
    @BindView(R.id.tvDepartment)
    TextView tvDepartment;
    @BindView(R.id.imgPerson)
    ImageView imgPerson;
    @BindView(R.id.tvUsername)
    TextView tvUsername;
    @BindView(R.id.tvUserHeadShip)
    TextView tvUserHeadShip;
    @BindView(R.id.tvMobile)
    TextView tvMobile;
    @BindView(R.id.pnlworkshare)
    LinearLayout pnlworkshare;
    @BindView(R.id.pnlsysset)
    LinearLayout pnlsysset;
    @BindView(R.id.pnlHelp)
    LinearLayout pnlHelp;
    @BindView(R.id.pnlexit)
    LinearLayout pnlexit;
    @BindView(R.id.tvVersion)
    TextView tvVersion;
    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it through this
     * field.
     */
    public Unbinder unbinder;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager, not the inflater, adds the view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The profile text is read through the container's context, so this expects the fragment
        // to be placed in a container that is not null.
        tvUsername.setText(ConfigUtils.getUsername(container.getContext()));
        tvMobile.setText(ConfigUtils.getMobile(container.getContext()));
        tvUserHeadShip.setText(ConfigUtils.getHeadship(container.getContext()));
        String uri = ConfigUtils.getAvataUrl(container.getContext());
        // Shows a placeholder while loading and the default image for an empty URI or a failed
        // load, caches in memory and on disk, and scales to the view's exact size.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.view_images).showImageForEmptyUri(R.drawable.ic_default_image).showImageOnFail(R.drawable.ic_default_image).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
        // Loading is asynchronous, so the view appears first and the avatar fills in later.
        ImageLoader.getInstance().displayImage(uri, imgPerson, options);
        // Joins the "current version" label, the app's version name and the "system SDK" label
        // with no separator; for example, SDK level 23 ends the text with "系统SDK:23".
        tvVersion.setText("当前版本:" + UpgradeUtils.getVerName(getActivity()) + "系统SDK:" + Build.VERSION.SDK_INT);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @OnClick(R.id.pnlworkshare)
    public void openWorkshare() {
        // Starts the web screen with no extras.
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.pnlsysset)
    public void openSysSet() {
        Intent i = new Intent(getActivity(), SettingActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.pnlHelp)
    public void callHelp() {
        if ("13900000000" != "") {
            Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "13900000000"));
            startActivity(intent1);
        }
    }

    @OnClick(R.id.imgPerson)
    public void setUserImage() {
        // Passing the fragment routes the picker's result to this fragment's onActivityResult with
        // Crop.REQUEST_PICK.
        Crop.pickImage(getContext(), MeFragment.this);
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cropped.jpg in app-private storage, so each new crop
        // replaces the last one.
        Uri destination = Uri.fromFile(new File(getActivity().getFilesDir(), "cropped.jpg"));
        // asSquare fixes a 1:1 crop; the result comes back to onActivityResult with
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().start(getContext(), MeFragment.this);
    }

    private void handleCrop(int resultCode, Intent result) {
        // A cancelled crop matches neither branch and is dropped with no message.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = Crop.getOutput(result).getPath();
            ZipAndUpLoadPersonImage(imagePath);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private void ZipAndUpLoadPersonImage(String personImgPath) {

        // Wraps one compression job so it can be posted to a Handler; run asks for the activity
        // again at the moment it runs.
        class Task implements Runnable {
            String path;
            Context context;

            Task(String path, Context context) {
                this.path = path;
                this.context = context;
            }

            @Override
            public void run() {
                // Compresses at Luban's THIRD_GEAR setting; the compressed file reaches onSuccess
                // and goes straight to the upload.
                Luban.get(getActivity())
                        .load(new File(path))
                        .putGear(Luban.THIRD_GEAR)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                UpLoadPersonImage(file);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        }).launch();
            }
        }

        LinkedList<Task> tasks = new LinkedList<Task>();

        tasks.add(new Task(personImgPath, getContext()));

        // A Handler built with no Looper uses the calling thread's looper; called from
        // onActivityResult on the main thread, the compression starts on a later turn of the main
        // loop.
        Handler handler = new Handler();
        // The list only ever holds this one task, so pop hands it straight to the handler.
        handler.post(tasks.pop());
    }

    private void UpLoadPersonImage(File f) {
        // A one-element list, so the request carries exactly one file part.
        List<File> files = new ArrayList<File>();

        files.add(f);

        final File file = f;
        // The reply can come after the screen is gone, so it is handled with the application
        // context and touches the avatar view only while it is bound.
        final Context context = getContext().getApplicationContext();

        // The service is looked up by name and cast, so a different returned type fails here with
        // a ClassCastException.
        OrgService netService = (OrgService) NetUtils.getNetService("OrgService");
        List<MultipartBody.Part> parts = filesToMultipartBodyParts(files);
        // The user's UUID is sent as a plain form field beside the image part.
        RequestBody uuidPart = RequestBody.create(MediaType.parse("multipart/form-data"), ConfigUtils.getUUID(getActivity()));
        Call<ComResult> call = netService.saveAvatar(uuidPart, parts);
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                // Success needs both a parsed body and a code equal to "0" ignoring case; an HTTP
                // error, an empty body or any other code all show the failure toast.
                if (response.body() != null && response.body().getCode().equalsIgnoreCase("0")) {

                    if (imgPerson != null) imgPerson.setImageURI(Uri.fromFile(file));
                    ConfigUtils.setAvatarUrl(context, "file://" + file.getAbsolutePath());
                    AvatarCacheUtils.put(ConfigUtils.getUUID(context), "file://" + file.getAbsolutePath());
                    Toast.makeText(context, "上传头像成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "上传头像失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                Toast.makeText(context, "上传头像失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Makes one form part per file, each under the field name "file" with the file's own name and
     * an image/png type whatever the real format. An empty list gives an empty list, and two files
     * give two parts both named "file".
     */
    public List<MultipartBody.Part> filesToMultipartBodyParts(List<File> files) {
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A pick goes on to cropping only when it returned OK, so a cancelled pick ends here; any
        // crop result, including a cancel, is left to handleCrop.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    @OnClick(R.id.pnlexit)
    public void doExit() {
        // Clears the stored credentials and resets the UUID to the "neverlogin" marker before any
        // event is posted.
        ConfigUtils.setPasswd(getActivity(), "");
        ConfigUtils.setMobile(getActivity(), "");
        ConfigUtils.setUUID(getActivity(), "neverlogin");
        ConfigUtils.setEncryKey(getActivity(), "");
        EmpApplication cApp = ((EmpApplication) getActivity().getApplication());
        // Marks the shared application state as logged out.
        cApp.isLogined = false;

        if (cApp.iCustomerType == 0) {
            cApp.isVpnConnected = true;

        } else {
            cApp.isVpnConnected = true;

        }

        // Logout is announced first, then a server status of 0, both on the default EventBus.
        LogOutEvent logOutEvent = new LogOutEvent();
        EventBus.getDefault().post(logOutEvent);
        ServerStatusEvent serverStatusEvent = new ServerStatusEvent();
        serverStatusEvent.setStatus(0);
        EventBus.getDefault().post(serverStatusEvent);
        // Finishing the host activity also ends this fragment.
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must follow super.onDestroyView; after this every bound field is null, so async
        // callbacks such as the upload response must check a view before they touch it.
        unbinder.unbind();
    }
}
