/*
 * Domain update request that leaves the encoding of the DomainData to DomainDataRequest and
 * supplies only "update" as the action code and element name. Its execute method casts the port's
 * result to DomainUpdateResponse.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.response.DomainUpdateResponse;

/**
 * DomainUpdateRequest updates a domain.
 */

public class DomainUpdateRequest extends DomainDataRequest {

        public DomainUpdateRequest() {
        }

        public DomainUpdateRequest(DomainData theDomain) {
				super(theDomain);
        }
		
				public DomainUpdateResponse execute(Port thePort) throws java.io.IOException {
          return (DomainUpdateResponse) super.execute(thePort);
				}
		
				protected String getActionCode() {
          return "update";
				}
		
				protected String getRequestElementName() {
          return "update";
				}


}
