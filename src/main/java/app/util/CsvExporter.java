/*
 * Writes each meter package's measurements to its own CSV file in the app's output directory on a
 * background AsyncTask, then opens a share chooser for the written files. export starts
 * ExportTask. onPreExecute shows a non-cancelable dialog: a horizontal bar for several packages, a
 * spinner for one. doInBackground writes the files and publishes progress. onPostExecute closes
 * the dialog, calls the callback, then shares the collected paths. The path list starts with
 * extraPath when one is given, so a file prepared elsewhere is shared together with the CSVs.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.text.TextUtils;

import app.csv.CsvWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

public class CsvExporter {
    private final Activity activity;
    private final List<MeterPackage> packages;

    public interface ExportCallback {
        void onFinished();
    }

    private final ExportCallback callback;
    private final String extraPath;

    public CsvExporter(Activity activity, List<MeterPackage> packages, String extraPath, ExportCallback callback) {
        this.packages = packages;
        this.activity = activity;
        this.callback = callback;
        this.extraPath = extraPath;
    }

    public void export() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        new ExportTask(activity, packages, extraPath, callback).execute();
    }

    private static class ExportTask extends AsyncTask<String, Integer, List<String>> {
        /**
         * This suppression applies to the activity field below, which onPostExecute sets to null.
         */
        @SuppressLint("StaticFieldLeak")

        private Activity activity;
        private final List<MeterPackage> packages;
        private final ExportCallback callback;
        private final String extraPath;
        private ProgressDialog progressDialog;

        ExportTask(Activity activity, List<MeterPackage> packages, String extraPath, ExportCallback cb) {
            this.packages = packages;
            this.activity = activity;
            this.callback = cb;
            this.extraPath = extraPath;
        }

        private static final String extension = ".csv";
        /**
         * Columns are elapsed time in ms, current, voltage and resistance in ohms.
         */
        private final static String[] CSV_HEADER = new String[]{"t [ms]", "I [A]", "U [V]", "R [\u2126]"};

        @Override
        protected List<String> doInBackground(String... params) {
            List<String> out = new ArrayList<>();
            FileStorage fs = FileStorage.getInstance();
            fs.createDirectories();

            File outDir = new File(fs.getOutputDir(), "");
            CsvWriter csvWriter;

            if (!TextUtils.isEmpty(extraPath)) {
                out.add(extraPath);
            }

            int progress = 0;

            for (MeterPackage mp : packages) {
                // Files are named after the package. Two packages with the same name write to the
                // same file, the later one replacing the earlier, and the path is listed twice.
                String fileName = mp.realmGet$name() + extension;
                File file = new File(outDir, fileName);
                String filePath = outDir.getPath() + "/" + fileName;

                try {
                    file.createNewFile();
                    csvWriter = new CsvWriter(new FileWriter(file));
                    // The writer is closed on every way out, a failed package included.
                    try {
                        csvWriter.writeNext(CSV_HEADER);

                        // Only the package's first client is exported.
                        StructureObject client = mp.realmGet$clients().first();
                        Objects.requireNonNull(client);

                        for (MeasurementCurrentResult measure : client.realmGet$measuresValuesMic15k1()) {
                            // Discharge rows leave the resistance column empty.
                            if (measure.isDischarge()) {
                                csvWriter.writeNext(new String[]{"" + measure.realmGet$elapsedTime(), "" + measure.realmGet$iiso(), "" + measure.realmGet$uiso(), ""});
                            } else {
                                csvWriter.writeNext(new String[]{"" + measure.realmGet$elapsedTime(), "" + measure.realmGet$iiso(), "" + measure.realmGet$uiso(), "" + measure.realmGet$riso()});
                            }
                        }
                    } finally {
                        csvWriter.close();
                    }
                    // A path is added only after its file has been fully written. A package whose
                    // write failed is left out of the shared list.
                    out.add(filePath);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Failed packages still advance the counter, so the bar reaches its maximum.
                // Progress is published only with several packages, matching the horizontal style
                // chosen in onPreExecute.
                progress++;

                if (packages.size() > 1) {
                    publishProgress(progress);
                }
            }

            return out;
        }

        @Override
        protected void onPostExecute(List<String> out) {
            progressDialog.dismiss();

            if (callback != null) {
                callback.onFinished();
            }

            // The callback runs before sharing and regardless of results. When no file was written
            // and no extraPath was given, nothing is shared.
            if (out.size() > 0) {
                ShareUtils.shareFiles(activity, out);
            }

            activity = null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.dialog_title_exporting));
            progressDialog.setCancelable(false);

            if (packages.size() > 1) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setMax(packages.size());
            } else {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }

            progressDialog.show();
        }

    }
}
