import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RunTest {
  @Test
  public void printsStopAddressRegistersAndFlags() throws Exception {
    // HLT is not handled, so the run stops at once on it.
    String[] lines = Program.run("f4").split("\n");
    assertEquals("stop=00010000", lines[0]);
    assertEquals("EAX=00000000 ECX=00000000 EDX=00000000 EBX=00000000 ESP=003ffff0"
        + " EBP=00000000 ESI=00000000 EDI=00000000", lines[1]);
    assertEquals("flags=0000", lines[2]);
  }
}
