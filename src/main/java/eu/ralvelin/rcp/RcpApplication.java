/*
 * Boots the desktop app. JavaFX calls init, which starts the Spring context and may send console
 * output to a log file, and then start, which builds the main window from FXML with Spring-managed
 * controllers and begins device detection. Spring also uses this class as its configuration, so a
 * second instance owned by Spring supplies the file-based H2 DataSource in a per-user directory.
 * Closing the window asks for confirmation, then stops the tasks, disconnects the device and ends
 * the process.
 */
package eu.ralvelin.rcp;

import eu.ralvelin.rcp.infrastructure.TaskManager;
import eu.ralvelin.rcp.infrastructure.device.DeviceFacade;
import eu.ralvelin.rcp.ui.ConfirmBox;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.sql.DataSource;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Application entry point; starts the Spring context and the main window
 */
@SpringBootApplication
@SpringBootConfiguration
@EnableJpaRepositories
public class RcpApplication extends Application {

	private static final double SCREEN_WIDTH = 1110;
	private static final double SCREEN_HEIGHT = 880;

	/**
	 * Injected only into the instance Spring creates from this configuration class. The instance
	 * JavaFX launches is not a bean, so its env stays null; only the bean method jdbcDataSource
	 * reads env.
	 */
	private @Autowired Environment env;
	private ConfigurableApplicationContext springContext;

	private Preferences prefs = Preferences.userNodeForPackage(RcpApplication.class);

	public Parent root;

	private Stage window;
	private Scene mainScene;

	@Override
	public void init() throws Exception
	{
		// JavaFX runs init before start and off the application thread, so the context and its
		// beans exist by the time start looks them up.
		springContext = SpringApplication.run(RcpApplication.class);

		// Redirect console output to a log file unless the "log_access" marker file exists
		if(!Files.exists(Paths.get(System.getProperty("user.home") + System.getProperty("file.separator")
				+ ".Ralvelin" + System.getProperty("file.separator") + "RCP"
				+ System.getProperty("file.separator") + "log_access"))) {

			// Both streams share one stream to the logfile, with autoflush on. FileOutputStream
			// without append truncates the file on every launch.
			System.setOut(new PrintStream(new BufferedOutputStream
					(new FileOutputStream(System.getProperty("user.home") + System.getProperty("file.separator")
							+ ".Ralvelin" + System.getProperty("file.separator") + "RCP"
							+ System.getProperty("file.separator") + "logfile")), true));
			System.setErr(System.out);
		}
	}

	@Override
	public void start(Stage primaryStage) throws Exception {

		root = springContext.getBean(SpringFXMLLoader.class).load("/ui/main_window.fxml");

		window = primaryStage;
		// Kept in a static field so code outside this class can reach the main stage.
		ApplicationStatus.parentWindow = window;

		Screen screen = Screen.getPrimary();
		Rectangle2D bounds = screen.getVisualBounds();


		mainScene = new Scene(root);
		window.setTitle("Rejestrator Czasu Pracy");

		window.getIcons().add(new Image(RcpApplication.class.getResourceAsStream("/icons/calendar.png")));
		window.setOnCloseRequest(
				e -> {
					// Consuming the request stops JavaFX from closing the window itself, so the
					// window only closes after closeApplication gets confirmation.
					e.consume();
					closeApplication();
				});

		window.setScene(mainScene);



		JMetro jMetro = new JMetro(Style.LIGHT);
		jMetro.setScene(mainScene);

		window.getScene().getStylesheets().add(RcpApplication.class.getResource("/ui/custom.css").toExternalForm());

		// Both dimensions must exceed the fixed size. Example: a 1920x1040 visual area gets a
		// 1110x880 window, while 1366x728 fails the height test and the window is maximized.
		if(bounds.getWidth() > SCREEN_WIDTH && bounds.getHeight() > SCREEN_HEIGHT) {
			window.setWidth(SCREEN_WIDTH);
			window.setHeight(SCREEN_HEIGHT);
		} else {
			window.setMaximized(true);
		}

		window.show();


		TaskManager taskManager = springContext.getBean(TaskManager.class);
		// Runs only after the window is shown.
		taskManager.detectConnectedDevice();

	}

	private void closeApplication() {
		// If the user declines, the method returns without doing anything.
		boolean exit = ConfirmBox.display("Czy chcesz na pewno zamknąć aplikację?");
		if(exit) {
			// Kill all tasks
			TaskManager taskManager = springContext.getBean(TaskManager.class);
			if(taskManager != null) {
				taskManager.stopAllTasks();
			}

			DeviceFacade deviceFacade = springContext.getBean(DeviceFacade.class);
			if(deviceFacade != null) {
				deviceFacade.disconnect();
			}

			deviceFacade.disconnect();

			window.close();
			// stop ends the JVM through System.exit, so nothing after this call runs.
			stop();
		}
	}
	/**
	 * Close the App
	 */
	@Override
	public void stop(){
		Platform.exit();
		springContext.stop();
		System.exit(0);
	}

	public static void main(String[] args) {
		launch(RcpApplication.class, args);
	}

	@Bean
	public DataSource jdbcDataSource() {
		// The directory is created first so H2 can place its database file inside it.
		String filePath = createRalvelinDir();

		DriverManagerDataSource ds = new DriverManagerDataSource();

		ds.setDriverClassName("org.h2.Driver");
		ds.setUsername("root");
		ds.setPassword("password");
		// Example: with home /home/u and project.database_name set to rcp, the URL becomes
		// jdbc:h2:/home/u/.Ralvelin/RCP/rcp, a file-based database.
		ds.setUrl("jdbc:h2:" + filePath + env.getProperty("project.database_name"));
		return ds;
	}

	private String createRalvelinDir(){
		File rcpDir = new File(System.getProperty("user.home") + System.getProperty("file.separator")
				                       + ".Ralvelin" + System.getProperty("file.separator") + "RCP"
				                       + System.getProperty("file.separator"));

		if(!rcpDir.exists()) {
			rcpDir.mkdirs();
		}
		// File drops the trailing separator, so it is appended again to keep the URL concatenation
		// correct.
		return rcpDir.toString() + System.getProperty("file.separator");
	}
}
