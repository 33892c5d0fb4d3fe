/*
 * Base class for tests that need the SOAP services. JUnit runs its static hooks once for each test
 * class that extends it, so each such class starts and stops its own service process.
 */
package com.sx.ldlsc;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

//测试前按README启动替身服务stubs/ServiceStub.java（输出写入target/stub.log），等端口打开，测试后停止
public abstract class StubTest {
    private static Process stub;

    @BeforeAll
    public static void startStub() throws Exception {
        // The child process uses the running JVM's java binary and a relative path, so tests must
        // start from the project root.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ServiceStub.java")
                .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
        // It makes up to 150 tries 200 ms apart, about 30 seconds in all, and the first connection
        // that succeeds ends the wait.
        for (int i = 0; i < 150; i++) {
            try (Socket s = new Socket("localhost", 8089)) {
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("stubs/ServiceStub.java did not start");
    }

    @AfterAll
    public static void stopStub() throws Exception {
        stub.destroy();
        // Waiting for the exit frees port 8089 before the next test class starts a new process.
        stub.waitFor();
    }
}
