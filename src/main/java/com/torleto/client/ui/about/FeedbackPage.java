/*
 * Collects a feedback subject, content and contact, validates them on submit and sends them
 * through ApiRequests in a TaskQueue. The host gets the submit listener through
 * getSubmitClickListener; this page only binds the three inputs. submitCallback sends the request
 * in its worker pass and shows the outcome in its handler pass, where the submitting flag is
 * cleared so another submit can start.
 */
package com.torleto.client.ui.about;

import android.view.View;
import android.widget.EditText;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.ui.activity.UiProperty;
import com.torleto.client.uiBase.ClientPage;

public class FeedbackPage extends ClientPage {
    private EditText subjectInput;
    private EditText contentInput;
    private EditText contactInput;
    /**
     * True from a submit click until its result is handled; blocks overlapping submissions.
     */
    Object submitting = false;
    UiProperty activity;

    public FeedbackPage(UiProperty activity){
        super(activity);
        this.activity = activity;

        inflateLayout( R.layout.page_feedback );

        bindViews();
    }

    private void bindViews(){
        subjectInput = (EditText) findView( R.id.subject_input );
        contentInput = (EditText) findView( R.id.content_input );
        contactInput = (EditText) findView( R.id.contact_input );
    }

    public View.OnClickListener getSubmitClickListener(){
        return submitClickListener;
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Contact only has to be non-empty, while subject and content are checked after
            // trimming; at least one of those two must hold text.
            if( StringUtils.isEmpty(contactInput.getText().toString()) ){
                activity.showResultCode(R.string.err_feedback_contact);
                contactInput.requestFocus();
                return;
            }

            if( contentInput.getText().toString().trim().length() <= 0
                    && subjectInput.getText().toString().trim().length() <= 0 ){
                activity.showResultCode(R.string.err_feedback_info);
                contentInput.requestFocus();
                return;
            }

            // Checks and sets the flag together so a second click during a pending request returns
            // without starting another queue.
            synchronized ( submitting ){
                if( (boolean)submitting )
                    return;

                submitting = true;
            }

            activity.toggleProgressDialogById(R.string.wait_for_submit_feedback, false);

            TaskQueue taskQueue = new TaskQueue();
            taskQueue.setConsumers( submitCallback, submitCallback );
            taskQueue.start();
        }
    };

    private TaskListener submitCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if( !task.fromHandler ){
                // The result tag starts false and turns true only on success; the value carries
                // the server message or, with no response, the raw result text.
                Task feedbackTask = new Task(false);

                ApiResponse res = ApiRequests.sendFeedback(
                                                subjectInput.getText().toString(),
                                                contactInput.getText().toString(),
                                                contentInput.getText().toString()
                                                );

                if (res.responded) {
                    if ( res.isSuccess() ) {
                        feedbackTask.setTag(true);
                        feedbackTask.setValue(res.getMsg());
                    } else {
                        feedbackTask.setValue(res.getMsg());
                    }
                } else {
                    feedbackTask.setValue(res.result);
                }
                task.getOwnerQueue().addResult(feedbackTask);
                task.getOwnerQueue().cancel();
            }
            else
            {
                activity.toggleProgressDialogById(0, true);

                // On success, subject and contact are cleared, the server message is shown and the
                // page finishes after 2000 ms; any other result that has a message just shows it.
                if( task.getTag().equals(true) && task.getValue() != null )
                {
                    subjectInput.setText( "" );
                    contactInput.setText( "" );
                    activity.showMessage((String) task.getValue());
                    activity.finishAfterDelay(2000L);
                }
                else if( task.getTag() != null && task.getValue() != null ) {
                    activity.showMessage((String) task.getValue());
                }

                // Cleared after every handled result, success or failure, which re-enables submit.
                submitting = false;
            }
        }
    };

    @Override
    public void create() {

    }

    @Override
    public void init(Object obj) {

    }
}
