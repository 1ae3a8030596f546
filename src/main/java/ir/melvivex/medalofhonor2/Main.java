/*
 * Fetches a zipped disc image from a fixed URL, extracts it into a folder on external storage,
 * installs a bundled emulator APK from the assets when it is missing, and launches the emulator on
 * the extracted image. onCreate wires the views through social_options and sets the button states
 * by checking whether game.iso exists with exactly game_size bytes. DownloadGameClick either
 * extracts a zip that is already complete or opens a dialog that drives PRDownloader through
 * start, pause, resume and cancel. When a download completes, AsyncTaskRunner extracts the zip and
 * its onPostExecute launches the emulator. The static dirPath and Folder_Name are set in onCreate
 * and must be set before any other method builds a path from them.
 */
package ir.melvivex.medalofhonor2;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.ronash.pushe.Pushe;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ir.melvivex.medalofhonor2.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Main extends AppCompatActivity {
    /**
     * Root path with a trailing slash, set in onCreate; every game path is built as dirPath +
     * Folder_Name + "/" + file name.
     */
    static private String dirPath;
    private static final String TAG = "Decompress";
    /**
     * Static, so the double-back-to-exit timestamp outlives a recreated activity within the same
     * process.
     */
    private static long lastBackPressTime;
    final String Game_Url = "http://download.example/Medal_of_Honor_Heroes_2/game.zip";
    private static String Folder_Name;
    FloatingActionButton rate, email, telegram;
    Toolbar toolbar;
    RelativeLayout main_relativelayout;
    Button install_emu, run_game, btn_download, btn_cancel, btn_close_dialog, btn_about;
    Dialog dialog;
    ProgressBar pb_download;
    Button DownloadData;
    private static String emu_path_apk;
    AdView mAdView;

    /**
     * Exact byte counts used as completeness checks, so a file counts as finished only when its
     * length equals one of these values; game_size is also the denominator for the extraction
     * percentage.
     */
    public static int game_size = 1226768384, zip_game_size = 369011112;
    public String emu_pkg_name = "org.ppsspp.ppsspp";
    public String game_file_name = "game.iso", zip_game_file_name = "game.zip";
    /**
     * Names the same directory as dirPath, but as a File; it is only used to build the file URI in
     * the pre-Oreo launch branch.
     */
    final File studio_folder = new File(Environment.getExternalStorageDirectory(), "ExampleStudio");
    TextView txt_status, txt_dialog_title, txt_descrption;
    /**
     * Id returned by PRDownloader.download; cancel and error reset it to 0, so the next Start
     * click begins a new download instead of resuming.
     */
    int game_download_Id;
    Typeface typeface;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the screen on while this window is shown, so the screen does not turn off during
        // long downloads or extraction.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_ay);
        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        Pushe.initialize(this, true);
        MobileAds.initialize(this, getString(R.string.app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // These static paths must be assigned before social_options and the click handlers build
        // file paths from them.
        dirPath = Environment.getExternalStorageDirectory().getPath() + "/ExampleStudio/";
        Folder_Name = "MedalofHonor2";
        emu_path_apk = Environment.getExternalStorageDirectory().getPath() + "/ExampleStudio/psp.apk";
        main_relativelayout = findViewById(R.id.main_relativelayout);
        typeface = Typeface.createFromAsset(getAssets(), "kodak.ttf");
        // Must run before the isPackageInstalled check below, because it assigns install_emu,
        // run_game and DownloadData.
        social_options();
        create_folder("ExampleStudio");
        create_folder("ExampleStudio/" + Folder_Name + "/");
        if (isPackageInstalled(emu_pkg_name, this)) {
            install_emu.setVisibility(View.GONE);
        }
        File f = new File(dirPath + Folder_Name + "/" + game_file_name);
        // The long length goes through its decimal string to become an int for comparison with
        // game_size; a missing file reports length 0.
        int game_s = Integer.parseInt(String.valueOf(f.length()));
        // Only an exact size match counts as a finished image; a partial file leaves the game
        // button disabled until the data is downloaded or extracted again.
        if (f.exists() && game_s == game_size) {
            DownloadData.setEnabled(false);
            DownloadData.setText("Data Downloaded");
        } else {
            run_game.setEnabled(false);
            run_game.setText("Please Download Data");
        }
    }

    /**
     * Looks up the main screen's buttons and attaches their click handlers: three shortcuts that
     * open external links or the store, the emulator installer, and the game launcher.
     */
    public void social_options() {
        telegram = findViewById(R.id.fab_telegram);
        email = findViewById(R.id.fab_email);
        rate = findViewById(R.id.fab_rate);
        progressBar = findViewById(R.id.progressBar);
        telegram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any failure here, such as no app able to open the link, is swallowed without
                // feedback, while the email and rate handlers show a snackbar.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_developer"));
                    startActivity(i);
                    overridePendingTransition(R.anim.show_from_bottom, R.anim.hide_to_bottom);
                } catch (Exception ex) {
                }
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:developer@example.com"));
                    startActivity(i);
                    overridePendingTransition(R.anim.show_from_bottom, R.anim.hide_to_bottom);
                } catch (Exception ex) {
                    snakshow(getString(R.string.email_clicnt));
                }
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme needs a store app; if none is installed, startActivity
                    // throws and the catch below shows a message.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(i);
                } catch (Exception ex) {
                    snakshow("Google Play Not Installed on Your Device!!");

                }
            }
        });

        DownloadData = findViewById(R.id.btn_download_data);
        DownloadData.setTypeface(typeface);
        install_emu = findViewById(R.id.btn_install_emu);
        run_game = findViewById(R.id.btn_run_game);
        btn_about = findViewById(R.id.btn_about);
        btn_about.setTypeface(typeface);
        run_game.setTypeface(typeface);
        install_emu.setTypeface(typeface);
        install_emu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Chooses among three cases: if the emulator is installed, only hide the
                    // button; if the APK was already copied out, install it; otherwise copy it
                    // from the assets first and then install.
                    if (isPackageInstalled(emu_pkg_name, Main.this)) {
                        install_emu.setVisibility(View.GONE);
                    } else if (new File(emu_path_apk).exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            install_apk_use_fp(emu_path_apk);
                            overridePendingTransition(R.anim.jump_from_down, R.anim.jump_to_down);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(emu_path_apk)), "application/vnd.android.package-archive");
                            startActivity(intent);
                            overridePendingTransition(R.anim.jump_from_down, R.anim.jump_to_down);
                        }
                    } else {
                        // If the copy fails, copy_from_asset deletes the partial file and rethrows
                        // as a RuntimeException, which the catch below turns into the "Error!!"
                        // toast.
                        copy_from_asset("psp", emu_path_apk);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            install_apk_use_fp(emu_path_apk);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(emu_path_apk)), "application/vnd.android.package-archive");
                            startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(Main.this, "Error!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        run_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    run_game_file();
                } catch (Exception ex) {
                    Toast.makeText(Main.this, "Error!!", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Called from the layout with the clicked view. If the zip is complete on disk, it skips the
     * download and extracts at once; otherwise it builds a non-cancelable dialog whose single
     * Start button switches between start, pause and resume.
     */
    public void DownloadGameClick(View view) {
        File f = new File(dirPath + Folder_Name + "/" + zip_game_file_name);
        int game_s = Integer.parseInt(String.valueOf(f.length()));
        //If zip file is exist , skip from download
        if (f.exists() && game_s == zip_game_size) {
            new AsyncTaskRunner(zip_game_file_name, dirPath + Folder_Name + "/").execute();
            run_game.setText(getString(R.string.copy_data));
            snakshow(getString(R.string.wait_copy));
        } else {
            dialog = new Dialog(Main.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.download_dialog);
            // Back presses and outside taps cannot dismiss the dialog; only btn_close_dialog or a
            // completed download closes it.
            dialog.setCancelable(false);
            btn_download = dialog.findViewById(R.id.btn_download);
            btn_cancel = dialog.findViewById(R.id.btn_cancel);
            txt_status = dialog.findViewById(R.id.txt_status);
            pb_download = dialog.findViewById(R.id.pb_download);
            btn_close_dialog = dialog.findViewById(R.id.btn_close_dialog);
            txt_dialog_title = dialog.findViewById(R.id.txt_dialog_title);
            txt_descrption = dialog.findViewById(R.id.txt_des_dialog);
            txt_descrption.setTypeface(typeface);
            btn_download.setTypeface(typeface);
            btn_cancel.setTypeface(typeface);
            txt_status.setTypeface(typeface);
            txt_dialog_title.setTypeface(typeface);
            btn_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                }
            });
            // download game
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action depends on the status of the last id: RUNNING pauses, PAUSED
                    // resumes, and anything else starts a new request. On the first click the id
                    // is still 0.
                    if (Status.RUNNING == PRDownloader.getStatus(game_download_Id)) {
                        PRDownloader.pause(game_download_Id);
                        return;
                    }
                    // Stays disabled until onStartOrResume fires, so repeated taps during startup
                    // cannot enqueue a second download.
                    btn_download.setEnabled(false);
                    pb_download.setIndeterminate(true);
                    pb_download.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
                    // Resuming returns early; the start/resume listener registered with the
                    // original request then re-enables the button and shows "Pause".
                    if (Status.PAUSED == PRDownloader.getStatus(game_download_Id)) {
                        PRDownloader.resume(game_download_Id);
                        return;
                    }
                    // Writes into the game folder under zip_game_file_name, the same path that
                    // DownloadGameClick and run_game_file check.
                    game_download_Id = PRDownloader.download(Game_Url, dirPath + Folder_Name + "/", zip_game_file_name)
                            .build()
                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                @Override
                                public void onStartOrResume() {
                                    pb_download.setIndeterminate(false);
                                    btn_download.setEnabled(true);
                                    btn_download.setText("Pause");
                                    btn_cancel.setEnabled(true);
                                }
                            })
                            .setOnPauseListener(new OnPauseListener() {
                                @Override
                                public void onPause() {
                                    btn_download.setText("Continue");
                                }
                            })
                            .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    btn_download.setText("Start");
                                    btn_cancel.setEnabled(false);
                                    pb_download.setProgress(0);
                                    txt_status.setText("");
                                    // Resetting the id to 0 makes the next click take the
                                    // new-download path instead of querying the cancelled request.
                                    game_download_Id = 0;
                                    pb_download.setIndeterminate(false);
                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onProgress(Progress progress) {
                                    // Integer percent of bytes received; for example, 184505556 of
                                    // 369011112 bytes gives 50.
                                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                    pb_download.setProgress((int) progressPercent);
                                    txt_status.setText(Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                                    pb_download.setIndeterminate(false);
                                }
                            })
                            .start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    btn_download.setEnabled(false);
                                    DownloadData.setEnabled(false);
                                    DownloadData.setText("Data Downloaded");
                                    btn_cancel.setEnabled(false);
                                    btn_download.setText("Download Completed");
                                    dialog.dismiss();
                                    File f = new File(dirPath + Folder_Name + "/");
                                    // Makes sure the target folder exists before extraction writes
                                    // into it.
                                    if (!f.exists())
                                        f.mkdirs();
                                    new AsyncTaskRunner(zip_game_file_name, dirPath + Folder_Name + "/").execute();
                                    run_game.setText(getString(R.string.copy_data));
                                    snakshow(getString(R.string.wait_copy));
                                }

                                @Override
                                public void onError(Error error) {
                                    btn_download.setText("شروع");
                                    Toast.makeText(getApplicationContext(), "Error! 1", Toast.LENGTH_SHORT).show();
                                    txt_status.setText("");
                                    pb_download.setProgress(0);
                                    // Same reset as onCancel, so the next click starts a new
                                    // download.
                                    game_download_Id = 0;
                                    btn_cancel.setEnabled(false);
                                    pb_download.setIndeterminate(false);
                                    btn_download.setEnabled(true);
                                }
                            });

                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling fires the onCancel listener above, which returns the dialog to
                    // its initial Start state.
                    PRDownloader.cancel(game_download_Id);
                }
            });
            dialog.show();
        }
    }


    /**
     * Launches the emulator on the image if the image is complete; otherwise it deletes any
     * incomplete image and either extracts again from an existing zip or asks for a download.
     */
    public void run_game_file() {
        File f = new File(dirPath + Folder_Name + "/" + game_file_name);
        int game_s = Integer.parseInt(String.valueOf(f.length()));
        if (f.exists() && game_s == game_size) {
            progressBar.setProgress(100);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar_succes));
            Log.v(TAG, "File Exist ");
            if (isPackageInstalled(emu_pkg_name, this)) {
                try {
                    // From Android O, the emulator activity is started explicitly with the image
                    // path as a string extra; earlier versions send a VIEW intent with a file URI,
                    // limited to the emulator package by setPackage and shown through a chooser.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent launchIntent1 = new Intent(Intent.ACTION_MAIN);
                        launchIntent1.setComponent(new ComponentName(emu_pkg_name, "org.ppsspp.ppsspp.PpssppActivity"));
                        launchIntent1.putExtra("org.ppsspp.ppsspp.Shortcuts", dirPath + Folder_Name + "/" + game_file_name);
                        startActivity(launchIntent1);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(studio_folder + "/" + Folder_Name + "/", game_file_name)), "application/pdf");
                        intent.setPackage(emu_pkg_name);
                        startActivity(Intent.createChooser(intent, "View PDF"));
                    }
                } catch (Exception ex) {
                    snakshow("Emulator Not Supported by Your Device!");
                }
            } else {
                snakshow(getString(R.string.check_emu_ins));
            }
        } else {
            // Deleting the mismatched image means extraction writes it again, because
            // AsyncTaskRunner skips entries whose file already matches the entry size.
            f.delete();
            new File(dirPath + Folder_Name + "/").mkdirs();
            // Unlike DownloadGameClick, this branch checks only whether the zip exists, not its
            // size.
            if (new File(dirPath + Folder_Name + "/" + zip_game_file_name).exists()) {
                new AsyncTaskRunner(zip_game_file_name, dirPath + Folder_Name + "/").execute();
                run_game.setEnabled(false);
                run_game.setText(getString(R.string.copy_data));
                snakshow(getString(R.string.wait_copy));
            } else {
                run_game.setEnabled(false);
                run_game.setText("Please Download Data");
                DownloadData.setEnabled(true);
            }
        }

    }


    /**
     * Extracts the zip on a background thread, publishing a percentage as a string, then on the UI
     * thread either resets the buttons or launches the emulator. doInBackground returns null on
     * success and the IOException text on failure.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        private static final int BUFFER_SIZE = 10240;
        private String _zipFile;
        private String _location;
        private File _file;
        private int per = 0;

        public AsyncTaskRunner(String zipFile, String location) {
            _zipFile = zipFile;
            _location = location;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A null or empty location falls back to the app's private files directory; this
                // only decides where entries are written.
                if (_location == null || _location.length() == 0) {
                    _location = getFilesDir().getAbsolutePath();
                }
                // The zip is always read from the game folder, whatever _location is.
                String file_path = dirPath + Folder_Name + "/" + _zipFile;
                _file = new File(file_path);
                FileInputStream fin = new FileInputStream(_file);
                byte[] buffer = new byte[BUFFER_SIZE];
                ZipInputStream zin = new ZipInputStream(fin);
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    Log.v(TAG, "Unzipping " + ze.getName());
                    // skip entries that would end up outside the target folder
                    String entryPath = new File(_location + ze.getName()).getCanonicalPath();
                    // Canonical paths resolve ".." segments, so an entry named "../x" lands in the
                    // parent folder and fails this prefix test. Appending File.separator stops a
                    // sibling folder whose name only begins with the target's name from passing.
                    if (!entryPath.startsWith(new File(_location).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (ze.isDirectory()) {
                        dirChecker(_location, ze.getName());
                    } else if (!new File(_location + ze.getName()).exists() || new File(_location + ze.getName()).length() != ze.getSize()) {
                        FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                        long count = 0;
                        // Progress is measured against the expected size of the extracted image,
                        // not of this entry; for example, 613384192 bytes written gives 50.
                        long fileSize = game_size;
                        int n;
                        while ((n = zin.read(buffer)) != -1) {
                            count = count + n;
                            // count*100 is computed as a long, so it does not overflow for an
                            // image of about 1.2 GB.
                            per = (int) ((count * 100) / fileSize);
                            publishProgress("" + per);
                            fout.write(buffer, 0, n);
                        }
                        zin.closeEntry();
                        fout.close();
                    }
                }
                zin.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A non-null result sends onPostExecute down its error branch; only IOException is
                // caught here.
                return e.toString();
            }
            return null;
        }

        /**
         * Runs on the UI thread after extraction, so it may touch the views and start activities.
         */
        protected void onPostExecute(String result) {
            Log.v("TAGGG", "Done");
            // On failure, the buttons return to the download state so the data can be fetched
            // again.
            if (result != null) {
                snakshow("Error!! " + result);
                run_game.setEnabled(false);
                run_game.setText("Please Download Data");
                DownloadData.setEnabled(true);
                DownloadData.setText("Download Data");
                return;
            }
            // The success path uses the same version-dependent launch as run_game_file, then
            // enables the game button.
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar_succes));
            if (isPackageInstalled(emu_pkg_name, Main.this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent launchIntent1 = new Intent(Intent.ACTION_MAIN);
                    launchIntent1.setComponent(new ComponentName(emu_pkg_name, "org.ppsspp.ppsspp.PpssppActivity"));
                    launchIntent1.putExtra("org.ppsspp.ppsspp.Shortcuts", dirPath + Folder_Name + "/" + game_file_name);
                    startActivity(launchIntent1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(studio_folder + "/" + Folder_Name + "/", game_file_name)), "application/pdf");
                    intent.setPackage(emu_pkg_name);
                    startActivity(Intent.createChooser(intent, "View PDF"));
                }
            } else {
                snakshow(getString(R.string.install_emu_and_run_game));
            }
            run_game.setEnabled(true);
            DownloadData.setEnabled(false);
            DownloadData.setText("Data Downloaded");
            run_game.setText(getString(R.string.start_btn));
        }

        @Override
        protected void onProgressUpdate(String... text) {
            // Turns the string published from doInBackground back into the bar's integer progress.
            progressBar.setProgress(Integer.parseInt(text[0]));
        }
    }

    /**
     * Creates the directory for a zip directory entry, parents included; a failure is only logged,
     * so a later file write into that directory throws an IOException that ends extraction.
     */
    private static void dirChecker(String _location, String dir) {
        File f = new File(_location + dir);
        if (!f.isDirectory()) {
            boolean success = f.mkdirs();
            if (!success) {
                Log.w(TAG, "Failed to create folder " + f.getName());
            }
        }
    }

    /**
     * Asks the system installer to install the APK at path through a plain file URI.
     */
    public void install_apk(String path) {
        Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        promptInstall.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(promptInstall);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Builds a content URI through the FileProvider authority packageName + ".provider", which
     * must match a declared provider whose paths cover the file; the read grant lets the installer
     * open it.
     */
    public void install_apk_use_fp(String file) {
        Uri uri1 = FileProvider.getUriForFile(getBaseContext(),
                getApplicationContext().getPackageName() + ".provider",

                new File(file));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.setDataAndType(uri1, "application/vnd.android.package-archive");
        // setFlags replaces every existing flag, so the URI read grant must be added afterwards
        // with addFlags; reversing the two would drop the grant.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);

    }

    /**
     * Same as install_apk_use_fp, but uses the ACTION_INSTALL_PACKAGE action instead of
     * ACTION_VIEW.
     */
    public void install_apk_use_fp2(String file) {
        Uri uri1 = FileProvider.getUriForFile(getBaseContext(),
                getApplicationContext().getPackageName() + ".provider",

                new File(file));
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri1);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.setDataAndType(uri1, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);

    }

    /**
     * Streams an asset into dest_path in 1 KiB chunks; on any failure it deletes the destination
     * and rethrows unchecked, so a truncated APK is not left for the existence check in the
     * install handler.
     */
    public void copy_from_asset(String name, String dest_path) {
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(name);
            out = new FileOutputStream(dest_path);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

        } catch (Exception e) {
            new File(dest_path).delete();
            throw new RuntimeException(e);
        }
    }

    /**
     * A package counts as installed when getPackageInfo succeeds; NameNotFoundException means it
     * is absent.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The name is resolved against the external storage root, and mkdirs also creates any missing
     * parents; its result is not checked.
     */
    public void create_folder(String FolderName) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + FolderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Called from the layout; shows a fixed about message with a single OK button.
     */
    public void open_aboutus(View view) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.about_btn))
                .setMessage("Developed by ExampleStudio dev team" + "\n" + "All Right Reserved ExampleStudio 2019")
                .setIcon(R.drawable.ic_start_al)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        overridePendingTransition(R.anim.jump_from_down, R.anim.jump_to_down);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // finish closes the activity, and the transition override applies to that closing.
        if (id == R.id.action_exit) {
            finish();
            overridePendingTransition(R.anim.scale_down, R.anim.scale_up);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Anchored to main_relativelayout; the inner text view is found by the design library's
     * snackbar_text id and restyled with the shared typeface.
     */
    public void snakshow(String msg) {
        Snackbar mySnackbar = Snackbar.make(main_relativelayout, msg, Snackbar.LENGTH_SHORT);
        //change txt font in Snackbar
        View snackbarView = mySnackbar.getView();
        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
        tv.setTypeface(typeface);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        mySnackbar.show();
    }

    @Override
    public void onBackPressed() {
        // Exits only when the previous press was under 2000 ms ago; presses at 0 and 1500 ms exit,
        // while presses at 0 and 2500 ms show the hint both times.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            snakshow("once again click on back button");
        }
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Recorded on every press, including one that exits.
        lastBackPressTime = System.currentTimeMillis();
    }
}
