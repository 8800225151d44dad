// Stand-in for the transport runtime's upload job (its remote backend is not here): see README, Stand-ins.
package scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Stand-in for the upload job: the real one sends the transport's stored events to a remote
 * backend, which is not here, so the job ends at once with nothing sent.
 */
public class UploadJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
