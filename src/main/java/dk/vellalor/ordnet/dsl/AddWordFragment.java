/*
 * Shows a form for suggesting a new word and posts it in the background as a hand-built
 * multipart/form-data request. The word field is prefilled from the value passed to setWordToAdd,
 * so that call must come before the view is created. Each send button press reads the four fields
 * and starts a PushAddTask, which builds the body around a random boundary and returns the
 * response text, or null on failure. Back on the main thread, a null result shows a connection
 * message and keeps the form open. Any other result closes the form by popping the back stack and
 * thanks the user.
 */
package dk.vellalor.ordnet.dsl;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class AddWordFragment extends Fragment {

	/**
	 * Read only once, in onCreateView, so setting it after the view exists does not change the
	 * field on screen.
	 */
	private String word;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.add_word, container, false);

		final EditText wordTextEdit = (EditText)view.findViewById(R.id.wordTextEdit);
		final EditText commentsTextEdit = (EditText)view.findViewById(R.id.commentsTextEdit);
		final EditText nameTextEdit = (EditText)view.findViewById(R.id.nameTextEdit);
		final EditText emailTextEdit = (EditText)view.findViewById(R.id.emailTextEdit);
		
		Button btnSend = (Button)view.findViewById(R.id.btnAddThisWord);
		
		//NYD = word
		//KOMM = comments
		//FORNAVN = name
		//EMAIL = email
		
		wordTextEdit.setText(word);
		
		// Each click starts a new task with the texts as they are at that moment. The argument
		// order (word, comments, name, email) must match the indexes read in doInBackground.
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.d(AddWordFragment.class.toString(), "Add this word");
				
				(new PushAddTask()).execute(
					wordTextEdit.getText().toString(),
					commentsTextEdit.getText().toString(),
					nameTextEdit.getText().toString(),
					emailTextEdit.getText().toString()
				);				
			}
		});
		
		return view;
	}
	
	public void setWordToAdd(String word){
		
		this.word = word;
	}
	
	private class PushAddTask extends AsyncTask<String, Integer, String> {

		/**
		 * Builds "----" plus the 32 hex digits left when the dashes are removed from a random
		 * UUID, giving 36 characters. It retries while any non-null value contains the candidate,
		 * because a boundary inside a part's content would end that part early. Null values are
		 * skipped.
		 */
		private String newBoundary(String... values) {
			String boundary;
			boolean occurs;
			do {
				boundary = "----" + UUID.randomUUID().toString().replace("-", "");
				occurs = false;
				for (String value : values) {
					if (value != null && value.contains(boundary)) {
						occurs = true;
					}
				}
			} while (occurs);
			return boundary;
		}

		@Override
		protected String doInBackground(String... parameters) {
			
			Log.d(
					PushAddTask.class.toString(),
					"Try to send word : " + parameters				
			);
			
			String url = "http://www.dsn.dk/arkiv/nyeord/submitform.php";
			
			String param = parameters[0];
			String komm = parameters[1];
			String fornavn = parameters[2];
			String email = parameters[3];
			
			String boundary = newBoundary(parameters);
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			
			// The boundary in this header must be the same string as the delimiters written into
			// the body below.
			httpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
			
			// Each part is CRLF, "--", boundary, CRLF, its Content-Disposition header, a blank
			// line, then the value. The CRLF before the next delimiter belongs to the delimiter,
			// not to the value.
			StringBuilder post = new StringBuilder();
			
			post.append("\r\n--" + boundary + "\r\n");
			post.append("Content-Disposition: form-data; name=\"institution\"\r\n\r\nordnet");
			
			post.append("\r\n--" + boundary + "\r\n");
			post.append("Content-Disposition: form-data; name=\"nyd\"\r\n\r\n" + param);
			
			post.append("\r\n--" + boundary + "\r\n");
			post.append("Content-Disposition: form-data; name=\"komm\"\r\n\r\n" + komm);
			
			post.append("\r\n--" + boundary + "\r\n");
			post.append("Content-Disposition: form-data; name=\"fornavn\"\r\n\r\n" + fornavn);
			
			post.append("\r\n--" + boundary + "\r\n");
			post.append("Content-Disposition: form-data; name=\"email\"\r\n\r\n" + email);
			
			post.append("\r\n--" + boundary + "\r\n");
			post.append("Content-Disposition: form-data; name=\"spamfilter\"\r\n\r\nfjorten");
			
			// The closing delimiter ends the last part
			post.append("\r\n--" + boundary + "--\r\n");
			
			try {
				
				httpPost.setEntity(new StringEntity(post.toString()));
				
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} 
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// On a protocol or I/O failure, or a status of 300 or above, null is returned, and
			// onPostExecute keeps the form open.
			String responseBody = null;

			    try{
			        	responseBody = httpClient.execute(httpPost, responseHandler);
					    
					} catch (ClientProtocolException e) {
				        
						// A status of 300 or above reaches this branch as HttpResponseException,
						// which BasicResponseHandler throws and which extends
						// ClientProtocolException.
						e.printStackTrace();
					    
					} catch (IOException e) {
						
						e.printStackTrace();
					}
					
					return responseBody;	
		}
		
		/**
		 * getActivity() is null once the fragment has been detached, and then neither branch shows
		 * anything. The thanks toast uses the activity as its context, so it still shows after the
		 * pop has removed this fragment.
		 */
		protected void onPostExecute(String response) {
			
			Log.i(AddWordFragment.class.toString(), "Response : " + response);
			
			if(getActivity() != null && response == null){
				
				Toast.makeText(getActivity(), R.string.no_internet_connection_long, Toast.LENGTH_LONG).show();
				
			}else if(getActivity() != null){
				
				getActivity().getSupportFragmentManager().popBackStack();
				
				Toast.makeText(getActivity(), R.string.add_this_word_thanks, Toast.LENGTH_LONG).show();
			}
        }
	}
}
