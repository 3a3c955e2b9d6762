/* Part of the backend stand-in: a call's refusal, answered as {"code":code,"msg":msg}. */
package stub;

public class ApiError extends RuntimeException {
	final int code;

	public ApiError(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
