/* Part of the backend stand-in: registers each screen's calls and pages. */
package stub;

final class Routes {
	private Routes() {
	}

	static void registerAll() {
		TopicsApi.register();
		ArticlesApi.register();
		SignInApi.register();
		PostDetailApi.register();
		PostsApi.register();
		MyContentApi.register();
	}
}
