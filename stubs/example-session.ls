# Example load session for the WLImport.exe stand-in (format: stubs/wlimport/WLImport.java).
# Import it with: stubs/WLImport.exe stubs/example-session.ls zentera reporter reporter localhost 5432
name Example Checkout Session
start 2024-03-05 10:00:00
resolution 10
returncode Completed

measurement 1 Total | Load Size | LoadSize
measurement 2 Total | Hits Per Second | CounterPerSec
measurement 3 Total | Response Time | Timer
measurement 4 Total | Checkout Successful | TransactionCounter
measurement 5 Total | HTTP Response Status 200 | HTTPResponseStatusCounter
measurement 6 Checkout_Agenda | Load Size | LoadSize
measurement 7 Checkout_Agenda | Response Time | Timer
measurement 8 Checkout_Agenda | Checkout Successful | TransactionCounter

# time key values
10 1 2
20 1 4
30 1 6
40 1 8
50 1 10
60 1 10
10 2 1.5
20 2 3.1
30 2 4.4
40 2 6.0
50 2 7.2
60 2 7.5
10 3 0.5 0.7 0.9
20 3 0.6 0.8 1.0 1.2
30 3 0.7 0.9 1.4 1.6 1.1
40 3 0.9 1.3 1.8 2.2 1.5 1.2
50 3 1.2 1.6 2.4 2.9 1.9 1.4 2.0
60 3 1.1 1.5 2.6 3.1 2.0 1.3 2.2 1.8
10 4 1
20 4 3
30 4 4
40 4 6
50 4 7
60 4 8
10 5 15
20 5 31
30 5 44
40 5 60
50 5 72
60 5 75
10 6 2
20 6 4
30 6 6
40 6 8
50 6 10
60 6 10
10 7 0.5 0.9
20 7 0.8 1.2
30 7 0.9 1.6
40 7 1.3 2.2
50 7 1.6 2.9
60 7 1.5 3.1
10 8 1
20 8 3
30 8 4
40 8 6
50 8 7
60 8 8
